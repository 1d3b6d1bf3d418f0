/*
 * A tile showing a day label and a week label. Its checked state is kept in a field and shown by
 * swapping the background between a blue colour and none. The labels exist only when the attribute
 * constructor inflated the child layout, so setLabels needs an instance built that way.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

public class StaticBtnRelativeLayout extends RelativeLayout {

    private TextView dayText, weekText;
    private boolean checked;

    public StaticBtnRelativeLayout(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public StaticBtnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.static_btn_relatelayout, this);

        dayText = findViewById(R.id.v_day);
        weekText = (TextView) findViewById(R.id.v_week);
    }


    @SuppressLint("NewApi")
    public void setChecked(boolean checked) {
        if (checked) {
            setBackgroundResource(R.color.staticbtn_blue);
        } else {
            // setBackground only exists from Jelly Bean on, so older releases clear the background
            // with the deprecated setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(null);
            } else {
                setBackground(null);
            }
        }
        this.checked = checked;
    }

    /**
     * Reports the flag from setChecked instead of the View selection state, so setSelected does
     * not change what this returns.
     */
    @Override
    public boolean isSelected() {
        return checked;
    }

    public void setLabels(String day, String week) {
        dayText.setText(day);
        weekText.setText(week);
    }
}
