package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A kid slot's button (the password type) in the older kid account screen. */
public class MaskButton extends Button {

    public MaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
