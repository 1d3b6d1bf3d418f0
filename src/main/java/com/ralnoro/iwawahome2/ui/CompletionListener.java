/*
 * When playback completes, returns the MediaPreviewFragment it was created with to its preview
 * state.
 */
package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    public final MediaPreviewFragment playerView;

    public CompletionListener(MediaPreviewFragment playerview) {
        this.playerView = playerview;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        playerView.showPreview();
    }
}
