package com.ralnoro.iwawahome2.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Refreshes the time-limit list only once scrolling settles (state 0 is idle), not on every scroll
 * frame.
 */
public final class ParentTimeScrollListener extends RecyclerView.OnScrollListener {
    public final ParentTimeActivity a;

    public ParentTimeScrollListener(ParentTimeActivity parentTimeActivity) {
        this.a = parentTimeActivity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        if (i == 0) {
            this.a.timeLimitAdapter.notifyDataSetChanged();
        }
    }
}
