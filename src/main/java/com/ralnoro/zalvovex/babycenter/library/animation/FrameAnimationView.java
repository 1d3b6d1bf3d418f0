package com.ralnoro.zalvovex.babycenter.library.animation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows asset pictures one after another, each for its frame's time: over and over, or once (one shot), telling
 * the listener when it starts and when a one-shot run ends.
 */
public class FrameAnimationView extends ImageView {
    private final List<AnimationFrame> frames = new ArrayList<>();
    private boolean oneShot;
    private boolean running;
    private int index;
    private OnFrameListener onFrameListener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (index >= frames.size()) {
                if (oneShot) {
                    running = false;
                    if (onFrameListener != null) {
                        onFrameListener.onFrameEnd();
                    }
                    return;
                }
                index = 0;
            }
            AnimationFrame frame = frames.get(index++);
            try (InputStream in = getContext().getAssets().open(frame.getAssetPath())) {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            postDelayed(this, frame.getDuration());
        }
    };

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    /** Replaces the frames. */
    public void addFrameDrawable(List<AnimationFrame> items) {
        frames.clear();
        frames.addAll(items);
    }

    public void setOnFrameListener(OnFrameListener listener) {
        onFrameListener = listener;
    }

    public void start() {
        stop();
        if (frames.isEmpty()) {
            return;
        }
        running = true;
        index = 0;
        if (onFrameListener != null) {
            onFrameListener.onFrameStart();
        }
        nextFrame.run();
    }

    public void stop() {
        running = false;
        removeCallbacks(nextFrame);
    }

    public interface OnFrameListener {
        void onFrameStart();

        void onFrameEnd();
    }
}
