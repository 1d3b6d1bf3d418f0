package com.ralnoro.zalvovex.iwawainstant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.List;

import menu.OptionMenuItem;

/**
 * A row of menu entries, one text button each; a tap reports the entry to the listener.
 */
public class OptionMenuView extends LinearLayout {
    private final List<OptionMenuItem> optionMenus = new ArrayList<>();
    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void setOptionMenus(List<OptionMenuItem> menus) {
        optionMenus.clear();
        optionMenus.addAll(menus);
    }

    public void refreshMenus() {
        removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.option_menu_padding);
        for (int i = 0; i < optionMenus.size(); i++) {
            final int index = i;
            final OptionMenuItem item = optionMenus.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setTextColor(getResources().getColor(R.color.option_menu_text));
            button.setBackgroundResource(R.drawable.bg_option_menu);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionMenuClick(index, item);
                    }
                }
            });
            addView(button);
        }
    }

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int index, OptionMenuItem optionMenu);
    }
}
