package core;

import android.content.Context;

import common.CacheStore;

/**
 * The app's small text cache (server answers and their paging state), kept across starts.
 */
public final class LocalCache {
    private static LocalCache instance;
    public final CacheStore store;

    private LocalCache(Context context) {
        store = new CacheStore(context.getSharedPreferences("local_cache", Context.MODE_PRIVATE));
    }

    public static synchronized LocalCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCache(context.getApplicationContext());
        }
        return instance;
    }

    public String get(String key) {
        return store.get(key);
    }

    public void put(String key, String value) {
        store.put(key, value);
    }
}
