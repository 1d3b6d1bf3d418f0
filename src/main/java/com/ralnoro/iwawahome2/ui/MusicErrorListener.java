package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;

/**
 * Returning false makes MediaPlayer also call the completion listener, so resetControls can run
 * twice after an error.
 */
public final class MusicErrorListener implements MediaPlayer.OnErrorListener {

    public final MediaPreviewFragment owner;

    public MusicErrorListener(MediaPreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        owner.resetControls();
        return false;
    }
}
