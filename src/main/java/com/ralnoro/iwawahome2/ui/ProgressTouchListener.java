/*
 * Touch handler for the player's progress control that keeps parent views from taking over a drag.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动进度时阻止父控件拦截触摸事件
 */
public final class ProgressTouchListener implements View.OnTouchListener {

    public final MediaPreviewFragment playerView;

    public ProgressTouchListener(MediaPreviewFragment playerView) {
        this.playerView = playerView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // From finger down to finger up, the progress panel's parent may not intercept
                // touches, so a scrolling container cannot take over the drag.
                playerView.progressPanel.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                playerView.progressPanel.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }
}
