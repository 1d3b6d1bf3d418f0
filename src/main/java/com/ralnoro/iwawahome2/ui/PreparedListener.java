/*
 * Once the media is prepared, starts the fragment's VideoView, then stores and displays the
 * duration.
 */
package com.ralnoro.iwawahome2.ui;

import android.media.MediaPlayer;
import android.text.format.DateUtils;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final MediaPreviewFragment playerView;

    public PreparedListener(MediaPreviewFragment playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        playerView.videoView.start();
        playerView.duration = mp.getDuration();
        // formatElapsedTime takes seconds, hence the division: 125000 ms shows as 02:05.
        playerView.durationText.setText(DateUtils.formatElapsedTime(playerView.timeBuilder, playerView.duration / 1000L));
    }
}
