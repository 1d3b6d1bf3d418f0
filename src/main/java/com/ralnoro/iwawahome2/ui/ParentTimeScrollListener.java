/*
 * Scroll listener on the parent time-limit list that rebinds rows through timeLimitAdapter
 * whenever scrolling stops; the dragging and settling states pass through untouched.
 */
package com.ralnoro.iwawahome2.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Refreshes the time-limit list only once scrolling settles, not on every scroll
 * frame.
 */
public final class ParentTimeScrollListener extends RecyclerView.OnScrollListener {
    public final ParentTimeActivity activity;

    public ParentTimeScrollListener(ParentTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // notifyDataSetChanged rebinds every visible row, not only the ones that changed.
            this.activity.timeLimitAdapter.notifyDataSetChanged();
        }
    }
}
