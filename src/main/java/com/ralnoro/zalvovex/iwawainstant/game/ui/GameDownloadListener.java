package com.ralnoro.zalvovex.iwawainstant.game.ui;

import androidx.annotation.NonNull;

import download.DownloadConnection;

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
    public void started(@NonNull DownloadConnection task) {
    }

    @Override
    public void canceled(@NonNull DownloadConnection task) {
    }

    @Override
    public void completed(@NonNull DownloadConnection task) {
        ui.downloadTask = null;
        task.getFile().renameTo(AppUtils.getDownloadFile(ui, info.getPackageName()));
        ui.installFromFile(AppUtils.getDownloadFile(ui, info.getPackageName()), true, false);
    }

    @Override
    public void error(@NonNull DownloadConnection task, @NonNull Exception e) {
        ui.downloadTask = null;
        ui.showMessage(R.string.error_download_app, new RetryClickListener(this));
    }

    @Override
    public void connected(@NonNull DownloadConnection task, int blockCount, long currentOffset,
                          long totalLength) {
    }

    @Override
    public void progress(@NonNull DownloadConnection task, long currentOffset, long totalLength) {
    }

    @Override
    public void warn(@NonNull DownloadConnection task) {
    }

    @Override
    public void retry(@NonNull DownloadConnection task, @NonNull ResumeFailedCause cause) {
    }
}
