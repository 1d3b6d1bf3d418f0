/*
 * Switches the video preview to fullscreen as soon as a touch begins on the view.
 */
package app.video.listener;

import android.view.MotionEvent;
import android.view.View;

import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;

public final class PreviewTouchListener implements View.OnTouchListener {
    public final VideoPlayerPreviewActivity activity;

    public PreviewTouchListener(VideoPlayerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.openFullscreen();
        }
        // Returns true for every event, which consumes the whole gesture, so the view's own touch
        // handling never runs.
        return true;
    }

}
