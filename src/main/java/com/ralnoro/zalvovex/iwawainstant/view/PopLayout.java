package com.ralnoro.zalvovex.iwawainstant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * The option menu's frame. siteMode tells on which side of the anchor the menu sits (0 below,
 * 1 right, 2 left, 3 above) and offset where along that side the anchor's centre is.
 */
public class PopLayout extends FrameLayout {
    public int siteMode;
    public int offset;

    public PopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.bg_option_menu_frame);
    }

    public void setSiteMode(int siteMode) {
        this.siteMode = siteMode;
        requestLayout();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }
}
