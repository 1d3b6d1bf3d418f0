package com.ralnoro.iwawahome2.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the camera preview surface and keeps the preview size's aspect ratio (width / height):
 * within the space it is given, the frame takes the largest size of that ratio.
 */
public class PreviewFrameLayout extends RelativeLayout {

    private double aspectRatio = 4.0 / 3.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > 0 && height > 0) {
            // The preview's long side follows the screen's long side.
            double ratio = width > height ? Math.max(aspectRatio, 1 / aspectRatio) : Math.min(aspectRatio, 1 / aspectRatio);
            if (width > height * ratio) {
                width = (int) (height * ratio + 0.5);
            } else {
                height = (int) (width / ratio + 0.5);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
