package com.ralnoro.zalvovex.babycenter.library.animation;

/** One frame of a {@link FrameAnimationView}: a picture in the app's assets and how long it shows, in ms. */
public class AnimationFrame {
    private final String assetPath;
    private final int duration;

    public AnimationFrame(String assetPath, int duration) {
        this.assetPath = assetPath;
        this.duration = duration;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public int getDuration() {
        return duration;
    }
}
