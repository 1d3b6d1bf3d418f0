package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.calculator.CalculatorActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.config.xml.ZalvovexHomeApplication;
import app.data.KidAppDao;
import app.util2.AppUtils;

/** The kid's calculator opened from the kid home; keys are tapped as a kid taps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidCalculatorTest {
    static final String CALCULATOR = "com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.calculator.CalculatorActivity";

    CalculatorActivity calculator;

    @Before
    public void setUp() throws Exception {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        ZalvovexHomeApplication.sessionActive = false;
        CrashHandlerApplication.activities.clear();
        AppUtils.lastClickTime = 0;
        KidAllAppsActivityTest.kidWithApp(CALCULATOR, "Calculator");
        KidHomePageActivity home = KidHomePageTest.openHome();
        KidHomePageTest.iconOf(home, CALCULATOR).performClick();
        calculator = (CalculatorActivity) AppRunner.start(shadowOf(home).getNextStartedActivity(), 300);
    }

    /** Taps the keys whose tags these are, one character each except the function names. */
    void tap(String... tags) {
        for (String tag : tags) {
            calculator.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
    }

    String shown() {
        return calculator.controller.editText.getText().toString();
    }

    @Test
    public void evaluatesWithPrecedenceAndDecimals() throws Exception {
        tap("1", "2", "+", "3", "\u00D7", "4");
        calculator.findViewById(R.id.iv_equal).performClick();
        AppRunner.screenshot(calculator, new File("target/screens/calculator.png"));
        assertEquals("24", shown());

        // a key after a result types on; backspace after a result clears it all
        calculator.findViewById(R.id.iv_backspace).performClick();
        assertEquals("", shown());
        tap("7", "\u00F7", "2");
        calculator.controller.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        calculator.controller.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("3.5", shown());
    }

    @Test
    public void functionKeyOpensParenthesisAndBackspaceDeletesOne() throws Exception {
        tap("sin", "0", ")", "\u2212", "3", "3");
        assertEquals("sin(0)\u221233", shown());
        calculator.findViewById(R.id.iv_backspace).performClick();
        calculator.findViewById(R.id.iv_equal).performClick();
        assertEquals("\u22123", shown());
    }

    @Test
    public void divisionByZeroShowsTheErrorUntilCleared() throws Exception {
        tap("1", "\u00F7", "0");
        calculator.findViewById(R.id.iv_equal).performClick();
        // the result is formatted to the field's width, so the text comes padded
        assertEquals(calculator.getString(R.string.formula_divide_by_zero_error), shown().trim());
        calculator.findViewById(R.id.iv_backspace).performClick();
        assertEquals("", shown());

        // text that does not parse shows NaN, and the next backspace clears it
        tap("(", "\u00D7", "2");
        calculator.findViewById(R.id.iv_equal).performClick();
        assertEquals("NaN", shown());
        calculator.findViewById(R.id.iv_backspace).performClick();
        assertEquals("", shown());
    }

    @Test
    public void aLoneParenthesisShowsNaNAndTheCalculatorGoesOn() throws Exception {
        tap("(");
        calculator.findViewById(R.id.iv_equal).performClick();
        assertEquals("NaN", shown());
        calculator.findViewById(R.id.iv_backspace).performClick();
        tap("2", "+", "3", "\u00D7", "4");
        calculator.findViewById(R.id.iv_equal).performClick();
        assertEquals("14", shown());
    }
}
