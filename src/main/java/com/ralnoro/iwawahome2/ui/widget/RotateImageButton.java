package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The camera screen's round icon buttons (back, flash, switch camera, shutter). It is a plain
 * ImageButton; CameraActivity sets its images, visibility and layout.
 */
public class RotateImageButton extends ImageButton {

    public RotateImageButton(Context context) {
        super(context);
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
