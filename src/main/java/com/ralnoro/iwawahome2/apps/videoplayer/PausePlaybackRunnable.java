/*
 * Pauses the preview activity's video view when run; playVideo posts it after starting a clip that
 * should not keep playing.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

public final class PausePlaybackRunnable implements Runnable {
    public final VideoPlayerPreviewActivity activity;

    public PausePlaybackRunnable(VideoPlayerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.videoView.pause();
    }
}
