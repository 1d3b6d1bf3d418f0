package app.config.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoro.iwawahome2.beans.Kid;

import java.io.File;

/**
 * Per-kid settings: one SharedPreferences file for each kid, named after the kid's name. Renaming
 * a kid renames the file (kidDataDir/toFileName(name).xml).
 */
public final class KidSettings {

    public static String toFileName(String kidName) {
        return "kid_" + AlbumPaths.filterInvalidChars(kidName);
    }

    /** The folder that holds the SharedPreferences files. */
    public static String kidDataDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs").getAbsolutePath();
    }

    public static SharedPreferences prefs(Context context, Kid kid) {
        return context.getSharedPreferences(toFileName(kid.getName()), Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, Kid kid, String key) {
        return prefs(context, kid).getBoolean(key, false);
    }

    public static void putBoolean(Context context, Kid kid, String key, boolean value) {
        prefs(context, kid).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, Kid kid, String key, String defaultValue) {
        return prefs(context, kid).getString(key, defaultValue);
    }

    public static void putString(Context context, Kid kid, String key, String value) {
        prefs(context, kid).edit().putString(key, value).commit();
    }
}
