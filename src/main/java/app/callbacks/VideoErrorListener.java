/*
 * Marks the video activity as failed on the first player error and reports that error as
 * unhandled; errors arriving while isError is already set are reported as handled.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayActivity activity;

    public VideoErrorListener(VideoPlayActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (activity.isError) {
            return true;
        }
        activity.isError = true;
        return false;
    }
}
