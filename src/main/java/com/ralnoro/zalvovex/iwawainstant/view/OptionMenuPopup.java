package com.ralnoro.zalvovex.iwawainstant.view;

import android.content.Context;
import android.widget.PopupWindow;

import menu.OptionMenuItem;

/**
 * The popup that holds a game's option menu; a handled tap closes it.
 */
public class OptionMenuPopup extends PopupWindow implements OptionMenuView.OnOptionMenuClickListener {
    public PopLayout popLayout;
    public PopHorizontalScrollView horizontalScrollView;
    public PopVerticalScrollView verticalScrollView;
    public OptionMenuView.OnOptionMenuClickListener listener;

    public OptionMenuPopup(Context context) {
        super(context);
    }

    @Override
    public boolean onOptionMenuClick(int index, OptionMenuItem optionMenu) {
        if (listener != null && listener.onOptionMenuClick(index, optionMenu)) {
            dismiss();
            return true;
        }
        return false;
    }
}
