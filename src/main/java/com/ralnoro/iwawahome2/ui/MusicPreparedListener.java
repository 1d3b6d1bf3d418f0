package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Starts playback once prepared. It marks playStep as 1 and shows the pause icon and the
 * rotation.
 */
public final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MediaPreviewFragment owner;

    public MusicPreparedListener(MediaPreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        owner.mediaPlayer.start();
        owner.playStep = 1;
        owner.currSnapshot.startAnimation(owner.rotateAnimation);
        owner.playbackButton.setImageResource(R.drawable.btn_music_pause);
    }
}
