/*
 * Click handler for the download error message that restarts the same game download through the
 * listener's launch screen and game info.
 */
package com.ralnoro.zalvovex.iwawainstant.game.ui;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final GameDownloadListener listener;

    public RetryClickListener(GameDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.ui.startDownload(listener.info);
    }
}
