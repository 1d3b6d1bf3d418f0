package com.ralnoro.zalvovex.babycenter.download;

import com.ralnoro.zalvovex.iwawagames.download.DownloadItemHolder;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

import java.lang.ref.WeakReference;

/**
 * Keeps a download's task up to date: its state and progress, saved through the manager, and the row that shows it
 * (the user tag, a weak reference to its DownloadItemHolder) refreshed. A failure is posted as DownloadFailedEvent.
 */
public class TaskCallback<T> extends DownloadCallback<T> {
    private DownloadManager downloadManager;
    private DownloadTask downloadTask;
    private Callback.Cancelable cancelable;
    private Object userTag;
    private boolean cancelled;

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled || (cancelable != null && cancelable.isCancelled());
    }

    @Override
    public void onWaiting() {
        update(DownloadState.WAITING);
    }

    @Override
    public void onStarted() {
        update(DownloadState.STARTED);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        downloadTask.setFileLength(total);
        downloadTask.setProgress(current);
        update(DownloadState.LOADING);
    }

    @Override
    public void onSuccess(T result) {
        update(DownloadState.INSTALL);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        update(DownloadState.FAILURE);
        EventBus.getDefault().post(new DownloadFailedEvent(ex));
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        update(DownloadState.CANCELLED);
    }

    @Override
    public void onFinished() {
        cancelled = false;
    }

    private void update(DownloadState state) {
        if (downloadTask == null) {
            return;
        }
        downloadTask.setState(state);
        try {
            if (downloadManager != null) {
                downloadManager.updateDownload(downloadTask);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        Object tag = userTag instanceof WeakReference ? ((WeakReference<?>) userTag).get() : userTag;
        if (tag instanceof DownloadItemHolder && ((DownloadItemHolder) tag).downloadTask == downloadTask) {
            ((DownloadItemHolder) tag).refresh();
        }
    }
}
