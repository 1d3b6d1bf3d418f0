/*
 * Bound service that answers other apps' questions about whether this device is registered, and
 * runs a session-key handshake with them. onCreate parses a JSON register configuration into
 * mConfig, which every binder method reads, and onBind hands all clients the same binder. A client
 * calls fetchKey to get a per-package session key, encrypted under the MD5 hex of its package
 * name. It then calls verify with a code encrypted under that key and gets back an encrypted
 * ALLOWED or DISALLOWED. checkRegistered tries a one-shot preference flag, then the register file
 * check in Dissect, then register info from a bridge content provider; if none succeeds it starts
 * the register activity and returns false.
 */
package com.ralnoro.register;

import app.config.xml.AppUtils;

import app.register.RegisterInfoManager;

import app.register2.AuthorizeInterface;
import app.register2.CryptoUtils;
import app.register2.RegisterConfig2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralnoro.registerlib.AuthResult;
import com.ralnoro.registerlib.RegisterConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorizeService extends Service {

    /**
     * Package from the latest checkRegistered call; mLaunchThread reads it when it runs and passes
     * it to the register activity as EXTRA_LAUNCH_PACKAGE.
     */
    public String mLaunchPackage;

    /**
     * Assigned only in onCreate; it stays null when the config is empty, has another tag or fails
     * to parse, and then verify, getAuthorizedApps and getBlockedApps all return null.
     */
    public RegisterConfig mConfig;

    // K: app package name; V: session key
    public final HashMap<String, String> mSessionKeyMap = new HashMap<String, String>();

    public final AuthorizeBinder mBinder = new AuthorizeBinder() {
        {
            // Registering the descriptor lets a caller in the same process get this object itself
            // from queryLocalInterface instead of a proxy.
            attachInterface(this, "com.ralnoro.registerlib.IAuthorizeService");
        }

        // Makes a new session key for the package on every call and returns it Triple-DES
        // encrypted under the MD5 hex of the package name, so decrypting it requires that name;
        // any failure reaches the client as a RemoteException.
        @Override
        public final String fetchKey(String packageName) throws RemoteException {
            try {
                String md5 = CryptoUtils.md5Hex(packageName);
                // random 8 character session key, letters and digits
                StringBuffer buffer = new StringBuffer();
                Random random = new SecureRandom();
                for (int i = 0; i < 8; i++) {
                    // nextInt(52) only reaches the first 52 characters of the 62-character
                    // alphabet, so keys use digits, lowercase letters and uppercase A to P.
                    buffer.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                            .charAt(random.nextInt(52)));
                }
                String key = buffer.toString();
                // Replaces any earlier key for this package, so verify only accepts codes
                // encrypted with the most recently fetched key.
                mSessionKeyMap.put(packageName, key);
                return CryptoUtils.encryptTripleDes(key, md5);
            } catch (Exception e) {
                throw new RemoteException();
            }
        }

        // Returns true when the device counts as registered; on failure it starts the register
        // activity before returning false, so callers need not launch it themselves.
        @Override
        public final boolean checkRegistered(String launchPackage) throws RemoteException {
            mLaunchPackage = launchPackage;
            // MODE_MULTI_PROCESS makes the read see the flag even when another process wrote it;
            // when set, this call returns true without any register check.
            if (getSharedPreferences("register_preferences", Context.MODE_MULTI_PROCESS)
                    .getBoolean("pref_run_once", false)) {
                // the flag skips a single check; clear it for the next time
                getSharedPreferences("register_preferences", Context.MODE_MULTI_PROCESS)
                        .edit().putBoolean("pref_run_once", false).apply();
            } else if (!Dissect.checkRegisterFile(AuthorizeService.this.getApplicationContext(), mConfig)) {
                // The bridge fallback runs only after the register file check has failed.
                Context applicationContext = AuthorizeService.this.getApplicationContext();
                RegisterConfig config = mConfig;
                if (AppUtils.isBridgeInstalled(applicationContext)) {
                    // fall back to the register info kept by the bridge provider
                    RegisterInfoManager manager = RegisterInfoManager.getInstance(applicationContext);
                    Reginfo reginfo;
                    // Until the system info is loaded, reginfo stays null and the method goes
                    // straight to launching the register activity.
                    if (!RegisterInfoManager.sysInfoLoaded) {
                        reginfo = null;
                    } else {
                        Cursor cursor;
                        try {
                            // A failed query leaves the cursor null, so reginfo is still created
                            // but keeps its default field values.
                            cursor = applicationContext.getContentResolver()
                                    .query(manager.regInfoUri, null, null, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cursor = null;
                        }
                        reginfo = new Reginfo();
                        if (cursor != null) {
                            // Each row is one key/value pair and unknown keys are ignored; a
                            // non-numeric REG.VERSION value throws NumberFormatException, which
                            // this method does not catch.
                            while (cursor.moveToNext()) {
                                String key = cursor.getString(cursor.getColumnIndex("key"));
                                String value = cursor.getString(cursor.getColumnIndex("value"));
                                System.out.println("key\uff1a" + key);
                                switch (key) {
                                    case "REG.VERSION":
                                        reginfo.setRegVersion(Integer.parseInt(value));
                                        break;
                                    case "REG.ACTIVATIONCODE":
                                        reginfo.setRegActivationCode(value);
                                        break;
                                    case "REG.TYPE":
                                        reginfo.setRegType(value);
                                        break;
                                    case "REG.ORDERID":
                                        reginfo.setRegOrderId(value);
                                        break;
                                    case "REG.BUILDNUMBER":
                                        reginfo.setRegBuildNumber(value);
                                        break;
                                    case "REG.DEVICEID":
                                        reginfo.setRegDeviceId(value);
                                        break;
                                    case "REG.TOKEN":
                                        reginfo.setRegToken(value);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (reginfo != null) {
                        String str = "";
                        // Order id is the trimmed product code followed by the trimmed register
                        // code; product "AB " and register " 123" give "AB123", and an empty
                        // register code leaves just "AB".
                        String productCode = !TextUtils.isEmpty(config.getProductCode())
                                ? config.getProductCode().trim() : "";
                        String orderId = !TextUtils.isEmpty(config.getRegisterCode())
                                ? productCode + config.getRegisterCode().trim() : productCode;
                        // The stored info is used only if version, build number, register type and
                        // order id all match the config; equalsOrBothEmpty treats null and "" as
                        // equal.
                        if (config.getVersion() == reginfo.getRegVersion()
                                && Dissect.equalsOrBothEmpty(config.getBuildNumber(), reginfo.getRegBuildNumber())
                                && Dissect.equalsOrBothEmpty(config.getRegisterType(), reginfo.getRegType())
                                && Dissect.equalsOrBothEmpty(orderId, reginfo.getRegOrderId())) {
                            String activationCode = reginfo.getRegActivationCode();
                            try {
                                // A decrypt failure leaves str empty, which skips the version
                                // checks.
                                str = CryptoUtils.decryptTripleDes(activationCode,
                                        "stechom46KIgrt63Kgfi467Kgfkey".substring(5, 25));
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(str)) {
                                int result;
                                // Same dispatch as Dissect.checkRegisterFile: any version other
                                // than 1 or 2 goes to checkVersion3.
                                if (config.getVersion() == 1) {
                                    result = Dissect.checkVersion1(str);
                                } else if (config.getVersion() == 2) {
                                    result = Dissect.checkVersion2(applicationContext, config, str);
                                } else {
                                    result = Dissect.checkVersion3(applicationContext, config, str);
                                }
                                // 0 means registered; -2 means an id was found but did not match,
                                // so the provider's stored info is deleted; -1 (no id or an error)
                                // keeps it.
                                if (result == 0) {
                                    return true;
                                }
                                if (result == -2) {
                                    try {
                                        applicationContext.getContentResolver().delete(
                                                Uri.parse("content://com.ralnoro.androidsystembridge.provider/reginfo"),
                                                null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                // start launcher and display reg ui
                new Thread(mLaunchThread).start();

                // Waits half a second on the binder thread after starting the launch; an interrupt
                // only prints the trace and the call still returns false.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }
            return true;
        }

        @Override
        public final String verify(String packageName, String cryptAuthCode) throws RemoteException {
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(cryptAuthCode) || mConfig == null)
                return null;
            HashMap<String, List<String>> authAppsInfo = mConfig.getAuthAppsInfo();
            if (!authAppsInfo.containsKey(packageName))
                return null;
            String key = mSessionKeyMap.get(packageName);
            try {
                String authCode = CryptoUtils.decryptTripleDes(cryptAuthCode, key);
                if ("SENCA_REG_20140702".contentEquals(authCode)) {
                    return CryptoUtils.encryptTripleDes(AuthResult.ALLOWED.name(), key);
                } else {
                    return CryptoUtils.encryptTripleDes(AuthResult.DISALLOWED.name(), key);
                }
            } catch (Exception e) {
                throw new RemoteException();
            }
        }

        @Override
        public final ArrayList getAuthorizedApps() throws RemoteException {
            if (mConfig == null)
                return null;
            // Builds a new list of the configured package names on every call, in HashMap key
            // order.
            return new ArrayList<String>(mConfig.getAuthAppsInfo().keySet());
        }

        @Override
        public final List<String> getBlockedApps(String packageName) throws RemoteException {
            if (mConfig == null)
                return null;
            // Gives the purchases list configured for that package, or null when the package is
            // not listed.
            return mConfig.getAuthAppsInfo().get(packageName);
        }
    };

    /** The binder handed out by onBind; the stub's transactions reach this service through it. */
    public abstract class AuthorizeBinder extends AuthorizeInterface.AuthorizeStub {
        public final AuthorizeService service = AuthorizeService.this;
    }

    /**
     * Used only as a Runnable: checkRegistered wraps it in a new Thread each time, because a
     * Thread instance can be started only once. run reads mLaunchPackage and mConfig when it
     * executes, not when it was scheduled.
     */
    public final Thread mLaunchThread = new Thread() {
        @Override
        public final void run() {
            Intent intent = new Intent("com.ralnoro.intent.action.REGISTER");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required to start an activity from a Service context; together with
            // CLEAR_TASK, any existing task for the activity is cleared first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXTRA_LAUNCH_PACKAGE", mLaunchPackage);
            intent.putExtra("REGISTER_CONFIG", mConfig);
            AuthorizeService.this.startActivity(intent);
        }
    };

    @Override
    public final IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients share one session key map.
        return mBinder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // read config file
        RegisterConfig config = null;
        try {
            // An empty or unreadable config leaves config null, and mConfig ends up null.
            String cfg = RegisterConfig2.readRegisterConfig();
            if (!TextUtils.isEmpty(cfg)) {
                JSONObject json = new JSONObject(cfg);
                // getString throws JSONException when "tag" is missing; the catch below then
                // leaves mConfig null, as does any other tag.
                if (TextUtils.equals(json.getString("tag"), "SencaRegister")) {
                    // The opt getters give 0 or "" for missing fields instead of failing.
                    int version = json.optInt("version");
                    String buildNumber = json.optString("buildNumber");
                    String registerType = json.optString("regType");
                    String registerSubtype = json.optString("regSubtype");
                    String productCode = json.optString("proCode");
                    String registerCode = json.optString("regCode");
                    String registerUrl = json.optString("regUrl");
                    String registerInputTitle = json.optString("regExtra");
                    String registerCheck = json.optString("regCheck");
                    JSONArray authAppsArray = json.optJSONArray("authApps");
                    HashMap<String, List<String>> authApps = new HashMap<String, List<String>>();
                    if (authAppsArray != null) {
                        for (int i = 0; i < authAppsArray.length(); i++) {
                            // An entry that is not a JSON object throws ClassCastException, and
                            // the outer catch then drops the whole config.
                            JSONObject app = (JSONObject) authAppsArray.opt(i);
                            if (app != null) {
                                String appName = app.getString("app");
                                if (!TextUtils.isEmpty(appName)) {
                                    // Each app entry needs a "purchases" array or the whole config
                                    // is dropped; empty purchases are skipped, so ["a", "", "b"]
                                    // gives [a, b], and a repeated app name replaces the earlier
                                    // entry.
                                    JSONArray purchasesArray = app.getJSONArray("purchases");
                                    ArrayList<String> purchases = new ArrayList<String>();
                                    for (int j = 0; j < purchasesArray.length(); j++) {
                                        String purchase = purchasesArray.optString(j);
                                        if (!TextUtils.isEmpty(purchase))
                                            purchases.add(purchase);
                                    }
                                    authApps.put(appName, purchases);
                                }
                            }
                        }
                    }
                    config = new RegisterConfig(version, buildNumber, registerType, registerSubtype,
                            productCode, registerCode, registerUrl, registerInputTitle, authApps, registerCheck);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the try so that any parse failure leaves mConfig null.
        mConfig = config;
    }
}
