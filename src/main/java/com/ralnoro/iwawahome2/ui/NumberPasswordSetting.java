package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Number password editor inside KidPasswordSetting. The digits typed into et_number_password are
 * the password; hintView is the "at least 4 digits" hint that KidPasswordSetting shows when the
 * password is too short.
 */
public class NumberPasswordSetting extends LinearLayout implements TextWatcher {
    public EditText passwordField;
    public View hintView;
    public String password = "";
    public boolean confirmed;
    public BaseSettingListener listener;

    public NumberPasswordSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not looked up, so the fields stay null.
        if (isInEditMode()) return;

        passwordField = findViewById(R.id.et_number_password);
        hintView = findViewById(R.id.txt_hint);
        passwordField.addTextChangedListener(this);
    }

    /**
     * Shows the current password in the field again, with the caret at its end.
     */
    public void reset() {
        passwordField.setText(password);
        passwordField.setSelection(password.length());
    }

    public String getPassword() {
        return password;
    }

    public void setOnPasswordSettingListener(BaseSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        password = s.toString();
        // A new entry clears an earlier rejection.
        hintView.setVisibility(INVISIBLE);
    }
}
