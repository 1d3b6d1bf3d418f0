package common;

import android.content.SharedPreferences;

/**
 * Key to text store behind LocalCache.
 */
public final class CacheStore {
    private final SharedPreferences prefs;

    public CacheStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
