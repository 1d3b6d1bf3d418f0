/*
 * Finds and decrypts the register configuration and checks for signs of the host environment.
 * readRegisterConfig tries an asset in another package, then a file on external storage, then one
 * under /system, and decrypts the first source it finds. hasRegisterConfig accepts the result only
 * when its JSON tag matches. isKidsHomeInstalled checks the system flag, the other package's asset
 * list and three fixed file paths. Each method reports failure through its return value instead of
 * throwing.
 */
package app.register2;

import common.AppContextHolder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

public final class RegisterConfig2 {
    /**
     * Paths are built once, at class load, from the external storage root.
     */
    public static final String REGISTER_CFG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/res_senca/register.cfg";
    public static final String KIDSHOME_CFG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kidshome.cfg";
    public static final String KIDSHOME_CFG_ALT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/res_senca/kidshome.cfg";

    public static boolean hasRegisterConfig() {
        try {
            String json = readRegisterConfig();
            // Empty or undecryptable content counts as no config, as does JSON without the
            // expected tag; a missing tag key throws and ends in false.
            if (TextUtils.isEmpty(json)) return false;
            JSONObject object = new JSONObject(json);
            return TextUtils.equals(object.getString("tag"), "SencaRegister");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isKidsHomeInstalled(Context context) {
        try {
            ApplicationInfo pi = context.getApplicationInfo();
            if (pi != null) {
                // A system-installed copy of this app counts as installed without further checks.
                if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // CONTEXT_IGNORE_SECURITY allows reading another package's assets; if that package is
            // absent, the exception is logged and the file checks follow.
            String[] list = AppContextHolder.context.createPackageContext("com.ralnoro.zalvovex.iwawahomeoverlay", Context.CONTEXT_IGNORE_SECURITY).getResources().getAssets().list("res_senca");
            if (Arrays.asList(list).contains("kidshome.cfg")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File("/system/res_senca/kidshome.cfg").exists() || new File(KIDSHOME_CFG_PATH).exists() || new File(KIDSHOME_CFG_ALT_PATH).exists();
    }

    public static String readRegisterConfig() {
        InputStream is = null;
        try {
            try {
                is = AppContextHolder.context.createPackageContext("com.ralnoro.zalvovex.iwawahomeoverlay", Context.CONTEXT_IGNORE_SECURITY).getResources().getAssets().open("res_senca/register.cfg");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The asset wins when present, and the external file is preferred over the /system
            // copy.
            if (is == null) {
                try {
                    File file = new File(REGISTER_CFG_PATH);
                    if (!file.exists()) {
                        file = new File("/system/res_senca/register.cfg");
                        if (file.exists()) {
                            is = new FileInputStream(file);
                        }
                    } else {
                        is = new FileInputStream(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (is == null) return null;
            }
            // The buffer is sized by available() and filled by a single read, so the stream is
            // expected to deliver the whole file at once.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // The file holds hex ciphertext, which is decrypted with an eight-character key cut
            // from a fixed string.
            return CryptoUtils.decryptDes(new String(buffer), "<DES_CONFIG_KEY>".substring(5, 13));
        } catch (Exception e3) {
            // Any read or decryption failure ends in null, the same result as no file at all.
            e3.printStackTrace();
        }
        return null;
    }
}
