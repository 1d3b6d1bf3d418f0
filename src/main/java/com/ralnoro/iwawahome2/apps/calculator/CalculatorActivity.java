package com.ralnoro.iwawahome2.apps.calculator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.arith.SymbolTable;
import app.calculator.CalculatorController;
import app.calculator.CalculatorInputHandler;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.zalvovex.iwawahome.R;

/**
 * The kid's calculator: a formula field and a keypad. The keys and the field's keys go to
 * CalculatorInputHandler; CalculatorController evaluates and shows the result.
 */
public class CalculatorActivity extends HomeBaseActivity2 {
    /** Significant digits a result is shown with at most. */
    public static final int PRECISION = 12;

    public CalculatorController controller;
    public CalculatorInputHandler inputHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        controller = new CalculatorController();
        controller.activity = this;
        controller.editText = findViewById(R.id.et_formula);
        controller.evaluator = new SymbolTable();
        controller.precision = PRECISION;
        inputHandler = new CalculatorInputHandler();
        inputHandler.controller = controller;
        controller.editText.setOnKeyListener(inputHandler);
        bindKeys((ViewGroup) findViewById(R.id.llyt_keypad));
    }

    /** Every key of the keypad is an ImageView; its tag is the text it types. */
    public final void bindKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                child.setOnClickListener(inputHandler);
            } else if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child);
            }
        }
    }
}
