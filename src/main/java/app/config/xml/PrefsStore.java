/*
 * Wraps one private SharedPreferences file named config behind static getters and setters. Every
 * method opens the file lazily on first use, through whatever context it receives, and then reuses
 * that instance. Reads default to false and null. Writes use commit, which stores the change to
 * disk synchronously before returning.
 */
package app.config.xml;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference data store.
 */
public final class PrefsStore {
    /**
     * Stays null until the first call to any method; from then on, every call shares it.
     */
    public static SharedPreferences sharedPreferences;

    /* Static value initializated only on first access. */

    public static boolean getBoolean(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return sharedPreferences.getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return sharedPreferences.getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        sharedPreferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean enabled) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        sharedPreferences.edit().putBoolean(key, enabled).commit();
    }
}
