package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A kid's head: the avatar as background, a frame image drawn over it.
 */
public class MaskImageView extends ImageView {

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
