package com.ralnoro.zalvovex.iwawainstant.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a horizontal option menu that is wider than the screen.
 */
public class PopHorizontalScrollView extends HorizontalScrollView {
    public PopHorizontalScrollView(Context context) {
        super(context);
    }
}
