package com.ralnoro.iwawahome2.apps.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The calculator's formula field. The screen's own keys type into it, so it opens no soft
 * keyboard.
 */
public class CalculatorEditText extends EditText {

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }
}
