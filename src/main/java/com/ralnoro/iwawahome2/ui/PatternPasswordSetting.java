/*
 * Wraps a PatternPasswordView and a hint text. A finished pattern with fewer than four cells shows
 * the hint and switches to Wrong mode; starting a new pattern hides the hint and resets the mode
 * to Correct.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.widget.PatternPasswordView;

import java.util.ArrayList;

public class PatternPasswordSetting extends RelativeLayout implements
        PatternPasswordView.OnPatternListener {
    private static final String TAG = "PatternPasswordSetting";
    public PatternPasswordView passwordView;
    public TextView txtHint;

    public PatternPasswordSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getPassword() {
        return passwordView.getPassword();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not bound and no listener is set.
        if (isInEditMode()) return;

        txtHint = findViewById(R.id.txt_hint);
        passwordView = findViewById(R.id.pattern_password_view);
        passwordView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        // Only resets after a rejected pattern has left the hint visible.
        if (txtHint.getVisibility() == View.VISIBLE) {
            txtHint.setVisibility(View.INVISIBLE);
            passwordView.setDisplayMode(PatternPasswordView.DisplayMode.Correct);
        }
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternComplete(ArrayList cells) {
        // Example: a three-cell pattern shows the hint in Wrong mode; four or more cells change
        // nothing here.
        if (cells.size() < 4) {
            txtHint.setVisibility(View.VISIBLE);
            passwordView.setDisplayMode(PatternPasswordView.DisplayMode.Wrong);
        }
    }

}
