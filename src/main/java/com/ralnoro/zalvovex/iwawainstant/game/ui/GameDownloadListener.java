/*
 * Receives okdownload callbacks for one game download and hands the outcome back to the launch
 * screen that started it. Only two callbacks act. On completion the finished file is moved and
 * installed with deleteSrc set and loadOnFail cleared. On error a message is shown whose click
 * restarts the same download. Both clear the screen's downloadTask so onDestroy does not cancel a
 * task that has already ended.
 */
package com.ralnoro.zalvovex.iwawainstant.game.ui;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.game.model.GameInfo;

import app.util2.AppUtils;

public final class GameDownloadListener extends DownloadListener3 {
    public final GameLaunchUI ui;
    public final GameInfo info;

    public GameDownloadListener(GameLaunchUI ui, GameInfo info) {
        this.ui = ui;
        this.info = info;
    }

    @Override
    public void started(@NonNull DownloadTask task) {
    }

    @Override
    public void canceled(@NonNull DownloadTask task) {
    }

    @Override
    public void completed(@NonNull DownloadTask task) {
        ui.downloadTask = null;
        // The task wrote to a name ending in .download, so renaming it to the package's download
        // file lets onCreate's download-file check find it on a later launch.
        task.getFile().renameTo(AppUtils.getDownloadFile(ui, info.getPackageName()));
        ui.installFromFile(AppUtils.getDownloadFile(ui, info.getPackageName()), true, false);
    }

    @Override
    public void error(@NonNull DownloadTask task, @NonNull Exception e) {
        ui.downloadTask = null;
        ui.showMessage(R.string.error_download_app, new RetryClickListener(this));
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset,
                          long totalLength) {
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
    }

    @Override
    public void warn(@NonNull DownloadTask task) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }
}
