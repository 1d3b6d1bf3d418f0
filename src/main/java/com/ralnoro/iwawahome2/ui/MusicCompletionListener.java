/*
 * Resets the owning fragment's playback controls each time its MediaPlayer reports that playback
 * has completed.
 */
package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;

public final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MediaPreviewFragment owner;

    public MusicCompletionListener(MediaPreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        owner.resetControls();
    }
}
