package com.ralnoro.iwawahome2.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/** Downloads an app's .apk through the system DownloadManager; its completion opens the installer. */
public class AppDownloadHelper {
    private final Context context;

    public AppDownloadHelper(Context context) {
        this.context = context;
    }

    /** Queues the download into the app's own downloads folder; returns the download id. */
    public long download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
