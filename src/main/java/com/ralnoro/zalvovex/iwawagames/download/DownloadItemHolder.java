package com.ralnoro.zalvovex.iwawagames.download;

import android.view.View;

import com.ralnoro.zalvovex.babycenter.download.DownloadTask;

/** A row that shows a game download; its download callback refreshes it as the task moves on. */
public abstract class DownloadItemHolder {
    public DownloadTask downloadTask;

    public DownloadItemHolder(View itemView) {
        bindViews(itemView);
    }

    public void update(DownloadTask task) {
        downloadTask = task;
        refresh();
    }

    public abstract void refresh();

    protected abstract void bindViews(View itemView);
}
