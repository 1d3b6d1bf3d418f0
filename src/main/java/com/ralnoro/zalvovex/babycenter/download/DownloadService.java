package com.ralnoro.zalvovex.babycenter.download;

import android.content.Context;

/** Holds the process-wide DownloadManager of the game downloads. */
public final class DownloadService {
    private static DownloadManager downloadManager;

    private DownloadService() {
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context.getApplicationContext());
        }
        return downloadManager;
    }
}
