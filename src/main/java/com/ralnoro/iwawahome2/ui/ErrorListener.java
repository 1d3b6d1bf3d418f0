/*
 * On a playback error, returns the owning MediaPreviewFragment to its preview; returning false
 * lets MediaPlayer then call its completion listener.
 */
package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {

    public final MediaPreviewFragment playerView;

    public ErrorListener(MediaPreviewFragment playerView) {
        this.playerView = playerView;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        playerView.showPreview();
        return false;
    }
}
