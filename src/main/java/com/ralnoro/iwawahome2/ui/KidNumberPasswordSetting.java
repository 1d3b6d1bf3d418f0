/*
 * Numeric PIN entry driven by an on-screen NumberKeyboard instead of the system keyboard. The
 * password is held in a String field and copied into the EditText after every change, with the
 * cursor placed at the end. The maximum length and whether digits are shown come from style
 * attributes, defaulting to 4 and shown, and both can be changed later. Confirm on the keyboard is
 * forwarded to the listener, which can then read getPassword.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoro.library.res.StyleAttrs;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.widget.NumberKeyboard;

import java.lang.reflect.Method;

public class KidNumberPasswordSetting extends LinearLayout implements View.OnFocusChangeListener,
        NumberKeyboard.OnNumberKeyboardListener {

    private static final String TAG = KidNumberPasswordSetting.class.getSimpleName();

    private EditText passwordField;
    private NumberKeyboard keyboard;
    /**
     * Holds the entered digits; the EditText only mirrors this value.
     */
    private String password = new String();
    private int maxPasswordLength;
    private boolean showPassword;
    private PasswordListener listener = null;

    public KidNumberPasswordSetting(Context context, AttributeSet attrs) {
        super(context, attrs);

        // read style attrs
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleAttrs.NumberPasswordSetting);
        // Indexes 0 and 1 are positions in StyleAttrs.NumberPasswordSetting; the defaults are 4
        // digits and shown.
        maxPasswordLength = array.getInt(0, 4);
        showPassword = array.getBoolean(1, true);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            passwordField = (EditText) findViewById(R.id.et_password);
            // On API 10 and below, input type 0 stops the soft keyboard from opening for this
            // field. Newer versions call setShowSoftInputOnFocus(false) by reflection, and a
            // failure is only printed.
            if (Build.VERSION.SDK_INT <= 10) {
                passwordField.setInputType(0);
            } else {
                try {
                    Method method = EditText.class.getMethod(
                            "setShowSoftInputOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(passwordField, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // init show password
            setShowPassword(showPassword);

            keyboard = (NumberKeyboard) findViewById(R.id.number_keyborad);
            keyboard.setOnNumberKeyboardListener(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG, "visible change: " + visibility);
    }

    @Override
    public void deleteLastDigit() {
        // Does nothing on an empty password.
        if (password.length() > 0) {
            password = password.substring(0, password.length() - 1);
            passwordField.setText(password);
            passwordField.setSelection(password.length());
        }
    }

    @Override
    public void onConfirm() {
        if (listener != null) {
            listener.onPasswordConfirmed();
        }
    }

    @Override
    public void appendDigit(char digit) {
        // Digits beyond the maximum are dropped silently; with a maximum of 4 and "1234" entered,
        // pressing 5 leaves "1234".
        if (password.length() < maxPasswordLength) {
            password = new StringBuilder(String.valueOf(password)).append(digit).toString();
            passwordField.setText(password);
            passwordField.setSelection(password.length());
        }
    }

    public void setOnPasswordSettingListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void setMaxPasswordLength(int len) {
        maxPasswordLength = len;
        // Lowering the limit truncates the current password; "123456" with a new maximum of 4
        // becomes "1234". Raising the limit changes nothing.
        if (password.length() > maxPasswordLength) {
            password = password.substring(0, maxPasswordLength);
            passwordField.setText(password);
            passwordField.setSelection(password.length());
        }
    }

    public int getMaxPasswordLength() {
        return maxPasswordLength;
    }

    public void setShowPassword(boolean show) {
        showPassword = show;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // When shown, only the number class is used; otherwise the password variation masks
            // the digits. Below Honeycomb only the flag is stored.
            int type = showPassword ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_NUMBER;
            passwordField.setInputType(type);
        }
    }

    public boolean getShowPassword() {
        return showPassword;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "focus: " + hasFocus);
    }
}
