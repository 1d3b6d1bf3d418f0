// Stand-in for the YouTube player view (YouTube's player is not rebuilt and is not served by the registries here):
// it plays nothing; it shows the id of the video it was asked to play and keeps the volume it was given.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout {
    private final TextView label;
    private String videoId;
    private float volume = 1.0F;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts the video with this id (here: shows the id). */
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        label.setText(videoId);
    }

    public String getVideoId() {
        return videoId;
    }

    /** Sets the playback volume, 0 (mute) to 1 (full). */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
