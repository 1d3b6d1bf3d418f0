package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The 0-9 keypad of the password screens, built in code: rows 1 2 3, 4 5 6, 7 8 9 and
 * enter 0 delete. The enter key reads OK until setEnterText gives it another label (the login
 * screens make it "cancel").
 */
public class NumberKeyboard extends LinearLayout implements View.OnClickListener {

    private static final String KEYS = "123456789E0D";
    private OnNumberKeyboardListener listener;
    private TextView enterKey;

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            char key = KEYS.charAt(i);
            TextView keyView = new TextView(context);
            keyView.setTag(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            keyView.setTextColor(Color.BLACK);
            keyView.setBackground(keyBackground());
            keyView.setOnClickListener(this);
            if (key == 'E') {
                keyView.setText(android.R.string.ok);
                enterKey = keyView;
            } else if (key == 'D') {
                keyView.setText("\u2190");
            } else {
                keyView.setText(String.valueOf(key));
            }
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 4, 4, 4);
            row.addView(keyView, lp);
        }
    }

    // Light grey keys that turn darker while pressed.
    private static StateListDrawable keyBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, keyShape(0xFFB0BEC5));
        states.addState(new int[0], keyShape(0xFFECEFF1));
        return states;
    }

    private static GradientDrawable keyShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(12);
        return shape;
    }

    public void setEnterText(int resId) {
        enterKey.setText(resId);
    }

    public void setOnNumberKeyboardListener(OnNumberKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        char key = (Character) v.getTag();
        if (key == 'E') {
            listener.onEnterClick();
        } else if (key == 'D') {
            listener.onBackSpaceClick();
        } else {
            listener.onKey(key);
        }
    }

    /**
     * One listener for every screen with this keypad. The screens name its three keys in their
     * own words, so each key has several names here. The keypad calls the first name of each
     * key, and every name hands on to the next one of the same key, so a screen overrides
     * whichever name it uses.
     */
    public interface OnNumberKeyboardListener {
        // a digit key
        default void onKey(char key) {
            onDigit(key);
        }

        default void onDigit(char digit) {
            onNumberKey(digit);
        }

        default void onNumberKey(char c) {
            appendDigit(c);
        }

        default void appendDigit(char digit) {
        }

        // the delete key
        default void onBackSpaceClick() {
            onDelete();
        }

        default void onDelete() {
            onDeleteKey();
        }

        default void onDeleteKey() {
            deleteLastDigit();
        }

        default void deleteLastDigit() {
        }

        // the enter key
        default void onEnterClick() {
            onEnterKey();
        }

        default void onEnterKey() {
            onConfirm();
        }

        default void onConfirm() {
        }
    }
}
