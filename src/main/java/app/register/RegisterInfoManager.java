/*
 * Gathers device identity data (model, product, build time, serial, MAC) into one shared
 * SystemInfo cache, and writes registration details back to a bridge content provider. getInstance
 * has to run first: it creates the reginfo URI and sets sysInfoLoaded from whether the bridge app
 * is installed. When sysInfoLoaded is true, readSystemInfo queries the bridge's sysinfo provider,
 * passing the URL-encoded JSON built by encodeRegInfo, and copies the returned key/value rows into
 * the cache. Otherwise it reads Build fields, the device serial and the NetworkUtils MAC directly.
 * saveRegKey acts only in the bridge case.
 */
package app.register;

import app.config.xml.AppUtils;

import app.util.TextUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.ralnoro.register.RegInfoParam;
import com.ralnoro.register.RegisterActivity;
import com.ralnoro.registerlib.RegisterConfig;
import com.ralnoro.registerlib.RegisterSubtype;
import com.ralnoro.registerlib.RegisterType;
import com.ralnoro.utils.NetworkUtils;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RegisterInfoManager {
    /**
     * Created lazily by readSystemInfo and refilled on each call; every caller gets this same
     * object, so a later call overwrites the fields an earlier caller is holding.
     */
    public static SystemInfo infoCache;
    public static RegisterInfoManager instance;
    /**
     * Set only when the singleton is first created; until getInstance runs it stays false, so
     * readSystemInfo takes the direct Build path and saveRegKey writes nothing.
     */
    public static boolean sysInfoLoaded;
    /**
     * Target of saveRegKey's bulk insert; assigned only in getInstance.
     */
    public Uri regInfoUri;

    /**
     * Builds the instance on the first call only; later calls ignore their context, so
     * sysInfoLoaded reflects the bridge check made with the first context.
     */
    public static RegisterInfoManager getInstance(Context context) {
        if (instance == null) {
			RegisterInfoManager registerInfoManager = new RegisterInfoManager();
			Uri.parse("content://systembridge.provider.example/sysinfo");
			registerInfoManager.regInfoUri = Uri.parse("content://systembridge.provider.example/reginfo");
			instance = registerInfoManager;
			sysInfoLoaded = AppUtils.isBridgeInstalled(context);
        }
        return instance;
    }

    /**
     * Copies seven config fields into a RegInfoParam, serializes it with Gson and URL-encodes the
     * JSON as UTF-8 so it can sit in a query parameter; the null return on encoding failure makes
     * readSystemInfo drop the parameter.
     */
    public static String encodeRegInfo(RegisterConfig registerConfig) {
        RegInfoParam regInfoParam = new RegInfoParam();
        regInfoParam.setVersion(registerConfig.getVersion());
        regInfoParam.setBuildNumber(registerConfig.getBuildNumber());
        regInfoParam.setRegType(registerConfig.getRegisterType());
        regInfoParam.setRegSubtype(registerConfig.getRegisterSubtype());
        regInfoParam.setRegExtra(registerConfig.getRegExtra());
        regInfoParam.setProCode(registerConfig.getProductCode());
        regInfoParam.setRegCode(registerConfig.getRegisterCode());
        String json = new Gson().toJson(regInfoParam);
        TextUtil.printLine("str--------:",json,System.out);
        try {
            return URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the shared cache after refilling it from one of two sources chosen by sysInfoLoaded;
     * fields that no row or branch sets keep their previous values.
     */
    public static SystemInfo readSystemInfo(Context context, RegisterConfig registerConfig) {
        System.out.println("getSystemInfo:"+sysInfoLoaded);
        String serial;
        Cursor cursorQuery = null;
        if (infoCache == null) {
            infoCache = new SystemInfo();
        }
        if (sysInfoLoaded) {
            SystemInfo systemInfo = infoCache;
            System.out.println("setResolverSystemInfoBuild");
                try {
                    String strEncodeRegInfo = encodeRegInfo(registerConfig);
                    String str = "content://systembridge.provider.example/sysinfo";
                    // With no encoded config, the provider is queried on the bare sysinfo URI
                    // without a reginfo parameter.
                    if (strEncodeRegInfo != null){
						str = "content://systembridge.provider.example/sysinfo?reginfo=" + strEncodeRegInfo;
					}
                    System.out.println("uriString--------:"+str);
                    Uri uri = Uri.parse(str);
                    // Any failure building or running the query is caught, leaving cursorQuery
                    // null so the loop is skipped and the cache keeps its old values.
                    cursorQuery = context.getContentResolver().query(uri, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursorQuery != null) {
                    // Rows are matched on the key column; unrecognised keys change nothing, and a
                    // later row with the same key overwrites an earlier one.
                    while (cursorQuery.moveToNext()) {
                        String string = cursorQuery.getString(cursorQuery.getColumnIndex("key"));
                        String string2 = cursorQuery.getString(cursorQuery.getColumnIndex("value"));
                        switch (string) {
							case "BUILD.MANUFACTURER":
								systemInfo.getClass();
								break;
							case "BUILD.MODEL":
								systemInfo.model = string2;
								break;
							case "BUILD.PRODUCT":
								systemInfo.product = string2;
								break;
							case "BUILD.TIME":
								systemInfo.buildTime = string2;
								break;
							case "WIFI.MAC":
								if (string2 != null) {
									// Upper-casing with Locale.US keeps hex letters consistent
									// whatever the device locale, so "aa:bb" becomes "AA:BB"; a
									// null value is stored as an empty string.
									systemInfo.macAddress = string2.toUpperCase(Locale.US);
								} else {
									systemInfo.macAddress = "";
								}
								PrintStream macOut = System.out;
								StringBuilder sb3 = new StringBuilder("2value\uFF1A");
								sb3.append(string2);
								macOut.println(sb3.toString());
								break;
							case "BUILD.SERIAL":
								if (string2 != null) {
									systemInfo.serial = string2.toUpperCase(Locale.US);
								} else {
									systemInfo.serial = "";
								}
								PrintStream serialOut = System.out;
								StringBuilder sb5 = new StringBuilder("1value\uFF1A");
								sb5.append(string2);
								serialOut.println(sb5.toString());
								break;
							case "BUILD.BRAND":
								systemInfo.getClass();
								break;
						}
                    }
                }
        } else {
            SystemInfo systemInfo2 = infoCache;
            String str2 = android.os.Build.BRAND;
            systemInfo2.getClass();
            String str3 = android.os.Build.MANUFACTURER;
            systemInfo2.model = android.os.Build.MODEL;
            systemInfo2.product = android.os.Build.PRODUCT;
            systemInfo2.buildTime = android.os.Build.TIME + "";
            // For SN type with DEMO subtype, compared case-insensitively, the device serial is not
            // read; instead "DEMO" is followed by a 14-digit local timestamp in yyyyMMddHHmmss
            // form.
            if (RegisterType.SN.toString().equalsIgnoreCase(registerConfig.getRegisterType()) && RegisterSubtype.DEMO.toString().equalsIgnoreCase(registerConfig.getRegisterSubtype())) {
                serial = "DEMO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
            } else {
                try {
                    // API 28 and above uses Build.getSerial, which throws SecurityException
                    // without phone-state permission; API 25 to 27 uses Build.SERIAL; older
                    // versions read the ro.serialno property by reflection.
                    if (android.os.Build.VERSION.SDK_INT >= 28) {
                        serial = Build.getSerial();
                    } else if (android.os.Build.VERSION.SDK_INT > 24) {
                        serial = android.os.Build.SERIAL;
                    } else {
                        Class<?> cls = Class.forName("android.os.SystemProperties");
                        serial = (String) cls.getMethod("get", String.class).invoke(cls, "ro.serialno");
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Log.e("e", "\u8bfb\u53d6\u8bbe\u5907\u5e8f\u5217\u53f7\u5f02\u5e38\uff1a" + exc.toString());
                    try {
                        Class<?> cls2 = Class.forName("android.os.SystemProperties");
                        serial = (String) cls2.getMethod("get", String.class).invoke(cls2, "ro.serialno");
                    } catch (Exception exc2) {
                        exc2.printStackTrace();
                        serial = "";
                    }
                }
                // Normalises so the cache never holds a null serial from this branch; for example
                // "ab12" is stored as "AB12".
                if (serial != null) {
                    serial = serial.toUpperCase(Locale.US);
                } else {
                    serial = "";
                }
            }
            systemInfo2.serial = serial;
            // The MAC gets the same treatment as the serial: upper-cased, or an empty string when
            // null.
            String mac = NetworkUtils.getMacAddress();
            if (mac != null) {
                mac = mac.toUpperCase(Locale.US);
            } else {
                mac = "";
            }
            systemInfo2.macAddress = mac;
            System.out.println(systemInfo2.serial);
            System.out.println(systemInfo2.macAddress);
        }
        return infoCache;
    }

    /**
     * Does nothing unless the bridge is present; str is stored as the device ID and str2 as the
     * activation code, and insert errors are caught and only logged with the row count.
     */
    public final void saveRegKey(RegisterActivity registerActivity, RegisterConfig registerConfig, String str, String str2) {
        if (!sysInfoLoaded) {
            return;
        }
        // Nine rows, each using the same key and value column names that readSystemInfo reads
        // back.
        ContentValues[] contentValuesArr = new ContentValues[9];
        contentValuesArr[0] = new ContentValues();
        contentValuesArr[0].put("key", "REG.VERSION");
        // Version is stored as an Integer; the other values are strings.
        contentValuesArr[0].put("value", Integer.valueOf(registerConfig.getVersion()));
        contentValuesArr[1] = new ContentValues();
        contentValuesArr[1].put("key", "REG.BUILDNUMBER");
        contentValuesArr[1].put("value", registerConfig.getBuildNumber());
        contentValuesArr[2] = new ContentValues();
        contentValuesArr[2].put("key", "REG.TYPE");
        contentValuesArr[2].put("value", registerConfig.getRegisterType());
        contentValuesArr[3] = new ContentValues();
        contentValuesArr[3].put("key", "REG.SUBTYPE");
        contentValuesArr[3].put("value", registerConfig.getRegisterSubtype());
        contentValuesArr[4] = new ContentValues();
        contentValuesArr[4].put("key", "REG.EXTRA");
        contentValuesArr[4].put("value", registerConfig.getRegExtra());
        contentValuesArr[5] = new ContentValues();
        contentValuesArr[5].put("key", "REG.DEVICEID");
        contentValuesArr[5].put("value", str);
        contentValuesArr[6] = new ContentValues();
        contentValuesArr[6].put("key", "REG.ORDERID");
        // The order ID is the product code followed directly by the register code, e.g. "P01" and
        // "123" give "P01123".
        StringBuilder sb2 = new StringBuilder();
        sb2.append(registerConfig.getProductCode());
        sb2.append(registerConfig.getRegisterCode());
        contentValuesArr[6].put("value", sb2.toString());
        contentValuesArr[7] = new ContentValues();
        contentValuesArr[7].put("key", "REG.ACTIVATIONCODE");
        contentValuesArr[7].put("value", str2);
        contentValuesArr[8] = new ContentValues();
        contentValuesArr[8].put("key", "REG.TOKEN");
        // The token is always written as an empty string here.
        contentValuesArr[8].put("value", "");
        try {
            int iBulkInsert = registerActivity.getContentResolver().bulkInsert(this.regInfoUri, contentValuesArr);
            System.out.println("saveRegKey:"+iBulkInsert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
