package com.ralnoro.zalvovex.iwawainstant.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scrolls a vertical option menu that is taller than the screen.
 */
public class PopVerticalScrollView extends ScrollView {
    public PopVerticalScrollView(Context context) {
        super(context);
    }
}
