/*
 * Static checks that decide whether stored register information matches this device, partly
 * through a native library loaded when the class initializes. checkRegisterFile keeps
 * register.info in sync between the app's files and a system folder, decrypts it with Triple DES
 * and dispatches on the configured version. AuthorizeService calls the same version checks on data
 * from the bridge provider. Each version check returns 0 on a match, -2 when an id was found but
 * did not match (callers then delete the stored info) and -1 when no id is found or an error
 * occurs.
 */
package com.ralnoro.register;

import app.register.RegisterInfoManager;
import app.register.SystemInfo;

import app.register2.CryptoUtils;

import fileutil.FileUtil;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ralnoro.registerlib.RegisterConfig;
import com.ralnoro.registerlib.RegisterSubtype;
import com.ralnoro.registerlib.RegisterType;
import com.ralnoro.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Dissect {

    public static final int RESULT_OK = 0;

    static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
        // so even the Java-only methods become unusable.
        System.loadLibrary("APKRegisterDissect");
    }

    /**
     * Base64-decodes s, decrypts it with AES/CBC/PKCS5Padding using a fixed key and IV built from
     * literal substrings, and compares the result with src ignoring case; empty input or any
     * decrypt failure gives false.
     */
    public static boolean matchesEncrypted(String src, String s) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(s))
            return false;
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec("yUtH8NO6we9ysW3M".getBytes());
            // The pieces are 5, 1, 6 and 4 characters long, which gives the 16-byte key AES-128
            // needs.
            String key = "520!iWfgX*5xBie%".substring(6, 11) + "4"
                    + new StringBuilder("uTix21re!4I5%joH".substring(4, 10)).reverse().toString()
                    + "xdJkdP%PM$WQ32Tk".substring(6, 10);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] result = cipher.doFinal(Base64.decode(s, Base64.DEFAULT));
            if (src.equalsIgnoreCase(new String(result)))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when register.info exists in one of the two places, decrypts, and the version
     * check returns 0; a null config or any I/O error ends in false.
     */
    public static boolean checkRegisterFile(Context context, RegisterConfig config) {
        try {
            int version = config.getVersion();

            String registerFilePath = context.getFilesDir() + File.separator + "register.info";
            // keep the copy in the app files and the one in /system in sync
            File info1 = new File(registerFilePath);
            // If the app copy exists it is copied to the system folder when that copy is missing;
            // otherwise the system copy is restored, and the result is false when neither exists
            // or the restore fails.
            if (info1.exists()) {
                File info2 = new File("/system/res_senca/register.info");
                if (!info2.exists()) {
                    FileUtil.copyFile(registerFilePath,
                            "/system/res_senca/register.info");
                }
            } else {
                File info2 = new File("/system/res_senca/register.info");
                if (info2.exists()) {
                    boolean b = FileUtil.copyFile("/system/res_senca/register.info",
                            registerFilePath);
                    if (!b) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // read the register.info
            FileInputStream fis = context.openFileInput("register.info");
            // available() is taken as the file size, and the file is read with a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String text = new String(buffer);
            // decrypt the register info to check
            String str;
            try {
                str = CryptoUtils.decryptTripleDes(text, "stechom46KIgrt63Kgfi467Kgfkey".substring(5, 25));
            } catch (Exception e) {
                str = "";
            }
            if (TextUtils.isEmpty(str))
                return false;

            int result = -1;
            if (version == 1) {
                result = Dissect.checkVersion1(str);
            } else if (version == 2) {
                result = Dissect.checkVersion2(context, config, str);
            } else {
                result = Dissect.checkVersion3(context, config, str);
            }
            if (result == RESULT_OK) {
                return true;
            } else if (result == -2) {
                context.deleteFile("register.info");
                new File("/system/res_senca/register.info").delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static int checkVersion1(String str) {
        try {
            // characters 18..53 of the register info hold the token
            char[] c = new char[36];
            char[] decryptedDataArray = str.toCharArray();
            // str must have at least 54 characters; a shorter one throws here and the method
            // returns -1.
            for (int i = 18, j = 0; i < 54; i++, j++) {
                c[j] = decryptedDataArray[i];
            }

            // If the MAC is empty, the part before the first "_" is used; when str has no "_",
            // substring(0, -1) throws and the result is -1.
            String id = NetworkUtils.getMacAddress();

            if (TextUtils.isEmpty(id))
                // fall back to the id stored in the register info
                id = str.substring(0, str.indexOf("_"));
            if (TextUtils.isEmpty(id))
                return -1;

            // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" before it goes to the native check.
            id = id.replace(":", "");
            // On API level 29 the id is not compared and the check reports success.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                return RESULT_OK;
            if (doDissect(id.toUpperCase(Locale.US).toCharArray(), c)) {
                return RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return -2;
    }

    /**
     * The id is the serial when the register type is SN and the MAC address otherwise, and the
     * stored id is the fallback. The text after the first "_" must decrypt to that id.
     */
    public static int checkVersion2(Context context, RegisterConfig config, String str) {
        try {
            int index = str.indexOf("_");
            SystemInfo info = RegisterInfoManager.getInstance(context).readSystemInfo(context, config);
            String id = RegisterType.SN.toString().equalsIgnoreCase(config.getRegisterType()) ?
                    info.serial : info.macAddress;
            if (TextUtils.isEmpty(id) && index != -1) {
                // fall back to the id stored in the register info
                id = str.substring(0, index);
            }
            if (TextUtils.isEmpty(id))
                return -1;

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                return RESULT_OK;

            if (index != -1)
                str = str.substring(index + 1);
            if (matchesEncrypted(id, str))
                return RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return -2;
    }

    /**
     * Works like checkVersion2, except that the DEMO subtype of SN always uses the id stored
     * before "_" and there is no API 29 shortcut.
     */
    public static int checkVersion3(Context context, RegisterConfig config, String str) {
        try {
            int index = str.indexOf("_");
            SystemInfo info = RegisterInfoManager.getInstance(context).readSystemInfo(context, config);
            String id = RegisterType.SN.toString().equalsIgnoreCase(config.getRegisterType()) ?
                    RegisterSubtype.DEMO.toString().equalsIgnoreCase(config.getRegisterSubtype()) ?
                            null : info.serial : info.macAddress;
            if (TextUtils.isEmpty(id) && index != -1) {
                // fall back to the id stored in the register info
                id = str.substring(0, index);
            }
            if (TextUtils.isEmpty(id))
                return -1;

            if (index != -1)
                str = str.substring(index + 1);

            if (matchesEncrypted(id, str))
                return RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return -2;
    }

    /**
     * (null, "") and ("a", "a") give true, while ("a", null) and ("a", "b") give false.
     */
    public static boolean equalsOrBothEmpty(String name, String name1) {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(name1)
                || !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name1) && name.equals(name1);
    }

    /**
     * Native comparison of the device id with the 36-character token; checkVersion1 treats true as
     * a match.
     */
    public static native boolean doDissect(char[] serial, char[] regToken);

    public static native boolean BackupFiles(boolean read, String systemFolder, String registerRead,
                                      String registerWrite, String authRead);
}
