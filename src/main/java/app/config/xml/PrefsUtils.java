package app.config.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

/**
 * Helper class for global preferences.
 */
public final class PrefsUtils {
    /**
     * Falls back to LOGINHOME when the key is unset or holds a name that is not a HomeArea value.
     */
    public static HomeArea getHomeArea(Context context) {
        HomeArea locatedArea = null;
        try {
            String homeArea = getString2(context, "pref_home_area");
            locatedArea = HomeArea.valueOf(homeArea);
        } catch (Exception exception) {
            exception.printStackTrace();
            locatedArea = HomeArea.LOGINHOME;
        }
        return locatedArea;
    }

    /**
     * Write a preference to the shared preference file.
     *
     * @param app           context
     * @param key           preference key
     * @param value         preference value
     */
    public static void putInt(Context app, int value, String key) {
        // Argument order is value then key, unlike the other setters.
        SharedPreferences.Editor editor = app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putInt(key, value);
        // apply writes to disk in the background; the change is visible in memory at once.
        editor.apply();
    }

    /**
     * Write a preference to the shared preference file.
     *
     * @param app   context
     * @param key   preference key
     * @param value preference value
     */
    public static void putStringNow(Context app, String key, String value) {
        // commit blocks until the value is written, unlike apply in the other setters, for callers
        // that need it stored before they go on.
        app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit();
    }

    /**
     * Write a preference to the shared preference file.
     *
     * @param app   context
     * @param key   preference key
     * @param value preference value
     */
    public static void putString3(Context app, String key, String value) {
        // A null key or value writes nothing; it neither stores null nor removes the key.
        if (key == null || value == null) {
            return;
        }
        SharedPreferences.Editor editor = app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString2(Context app, String key) {
        // A null key and a missing key both return "".
        if (key == null) {
            return "";
        }
        return app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS)
                .getString(key, "");
    }

    public static void setHomeArea(Context context, String homeArea) {
        PrefsUtils.putString3(context, "pref_home_area", homeArea);
    }

    /**
     * Write a preference to the shared preference file.
     *
     * @param app   context
     * @param key   preference key
     * @param value preference value
     */
    public static void putBoolean(Context app, String key, boolean value) {
        SharedPreferences.Editor editor = app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context app, String key, int defValue) {
        return app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS)
                .getInt(key, defValue);
    }

    public static boolean getBoolean2(Context app, String key) {
        // A missing key reads as false.
        return app.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS)
                .getBoolean(key, false);
    }

    public static void removePref(HomeBaseActivity2 homeBaseActivity, String key) {
        // A null key leaves the file unchanged.
        if (key != null) {
            SharedPreferences sp = homeBaseActivity.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
