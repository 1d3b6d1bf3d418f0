/*
 * Handles preview playback errors by setting playState to 1 and marking the activity completed.
 */
package app.video.listener;

import android.media.MediaPlayer;

import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;

public final class PreviewErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayerPreviewActivity activity;

    public PreviewErrorListener(VideoPlayerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        activity.playState = 1;
        // A repeat error clears hasError and returns true, so it counts as handled. A first error
        // returns false, and MediaPlayer then calls the completion listener, which sees completed
        // and stops.
        if (activity.hasError || activity.completed) {
            activity.completed = true;
            activity.hasError = false;
            return true;
        }
        activity.completed = true;
        return false;
    }
}
