/*
 * Handles a tap on a row of the preview list by starting that row's video from the beginning. The
 * clicked row's name is set to END and then to MARQUEE, so it is switched to scrolling text.
 * VideoAdapter.getView resets every other row back to END.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class PreviewItemClickListener implements AdapterView.OnItemClickListener {

    public final VideoPlayerPreviewActivity activity;

    public PreviewItemClickListener(VideoPlayerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int index, long id) {
        // Each row carries the ViewHolder that VideoAdapter.getView attached as its tag, so the
        // cast holds for rows from that adapter.
        VideoPlayerPreviewActivity.ViewHolder holder = (VideoPlayerPreviewActivity.ViewHolder) view
                .getTag();
        holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
        holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The list position is used directly as the index into the activity's videos list; seek
        // DEFAULT_INDEX (0) starts at the beginning, and true asks for playback.
        activity.playVideo(index,
                VideoPlayerPreviewActivity.DEFAULT_INDEX, true);
    }
}
