package com.ralnoro.zalvovex.db;

import com.ralnoro.iwawahome2.ui.ApplicationImpl;

import org.xutils.DbManager;

/** The one database of the game downloads. */
public final class DbManagerProvider {
    private static DbManager dbManager;

    private DbManagerProvider() {
    }

    public static synchronized DbManager getDbManager() {
        if (dbManager == null) {
            dbManager = new DbManager(ApplicationImpl.instance, "iwawagames_download.db");
        }
        return dbManager;
    }
}
