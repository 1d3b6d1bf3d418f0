/*
 * On each touch-down over the player, a first tap shows the controls and asks the fragment's
 * handler for message 0 three seconds later. A tap while the controls are shown toggles playback
 * instead.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ToggleTouchListener implements View.OnTouchListener {

    public final MediaPreviewFragment playerView;

    public ToggleTouchListener(MediaPreviewFragment playerView) {
        this.playerView = playerView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!playerView.controlsShown) {
                playerView.setControlsVisible(true, true);
                playerView.handler.sendEmptyMessageDelayed(0, 3000L);
            } else {
                playerView.togglePlayback();
            }
        }
        return true;
    }
}
