package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.widget.NumberKeyboard;
import com.ralnoro.iwawahome2.ui.widget.PatternPasswordView;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.xml.ActivityRouter;

/** The kid's and parent's password screens, opened through their routes as the kid login page opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    private static Intent route(String page, String password, String role) {
        Intent intent = ActivityRouter.createIntent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra("iwawahome2.intent.extra.password", password);
        if (role != null) {
            intent.putExtra("iwawahome2.intent.extra.role", role);
            intent.putExtra("iwawahome2.intent.extra.fast_channel", false);
        }
        return intent;
    }

    private static void type(Activity activity, String digits) {
        NumberKeyboard keyboard = activity.findViewById(R.id.number_keyborad);
        for (char c : digits.toCharArray()) {
            keyboard.findViewWithTag(c).performClick();
        }
        AppRunner.idle(500);
    }

    @Test
    public void wrongPinIsRefusedThenTheRightOnePasses() {
        Activity activity = AppRunner.start(route("number_login_password", "1234", Role.KID.toString()), 300);
        assertEquals(NumberLoginPasswordActivity.class, activity.getClass());
        ViewGroup dots = activity.findViewById(R.id.llyt_passwords);

        type(activity, "5678");
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 4; i++) {
            assertFalse(dots.getChildAt(i).isSelected());
        }

        type(activity, "12");
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(2).isSelected());
        type(activity, "34");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void parentPasswordZeroAsksTheMultiplicationQuiz() {
        NumberLoginPasswordActivity activity = (NumberLoginPasswordActivity) AppRunner.start(
                route("number_login_password", "0", Role.PARENT.toString()), 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyt_equation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llyt_passwords).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_forgot_password).getVisibility());

        int product = activity.factorA * activity.factorB;
        type(activity, String.valueOf(product == 99 ? 98 : product + 1).substring(0, 2));
        assertFalse(activity.isFinishing());
        assertEquals("?", activity.sumText.getText().toString());

        type(activity, String.valueOf(activity.factorA * activity.factorB));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theParentsForgotPasswordLinkShowsBelowTheKeysAndOpensTheReset() {
        Activity activity = AppRunner.start(route("number_login_password", "4321", Role.PARENT.toString()), 300);
        View link = activity.findViewById(R.id.txt_forgot_password), keys = activity.findViewById(R.id.number_keyborad);
        int[] linkAt = new int[2], keysAt = new int[2];
        link.getLocationInWindow(linkAt);
        keys.getLocationInWindow(keysAt);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertTrue(keysAt[1] + keys.getHeight() <= linkAt[1]);

        link.performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void draw(PatternPasswordView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2, top = (view.getHeight() - 3 * cell) / 2;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = left + (cells[i] % 3 + 0.5f) * cell, y = top + (cells[i] / 3 + 0.5f) * cell;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void wrongPatternIsShownAndClearedThenTheRightOnePasses() {
        Activity activity = AppRunner.start(route("pattern_login_password", "0125", null), 300);
        assertEquals(PatternLoginPasswordActivity.class, activity.getClass());
        PatternPasswordView view = activity.findViewById(R.id.pattern_password_login_view);
        assertTrue(view.getWidth() > 0);

        draw(view, 0, 3, 6);
        assertEquals("036", view.getPassword());
        assertFalse(activity.isFinishing());
        AppRunner.idle(600);
        assertEquals("", view.getPassword());

        draw(view, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
