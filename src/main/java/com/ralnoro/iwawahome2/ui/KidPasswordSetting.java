/*
 * Lets the user choose how a kid's account is locked (no password, a number code or a drawn
 * pattern) by showing the matching panel from a radio group and reporting the choice to the
 * hosting page. onFinishInflate finds the radio group and the three panels, so setPasswords,
 * setOnPasswordSettingListener and onCheckedChanged need inflation to have finished. The chosen
 * type is kept as a PasswordType name string, and isPasswordValid and getPassword read from the
 * number or pattern panel according to it.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.ui.widget.PatternPasswordView;

public class KidPasswordSetting extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup radioGroup;
    public View noneSettingView;
    public NumberPasswordSetting numberSetting;
    public PatternPasswordSetting patternSetting;
    /**
     * Holds PasswordType.toString() of the chosen type and starts as NONE, so until the radio
     * group changes, validation passes and getPassword returns null.
     */
    public String passwordType;

    public interface OnPasswordSettingListener extends BaseSettingListener {
    }

    public OnPasswordSettingListener listener;

    public KidPasswordSetting(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.passwordType = PasswordType.NONE.toString();
        this.listener = null;
    }

    /**
     * Loads both stored passwords at once so either panel shows its value when chosen: the number
     * panel is reset and marked unconfirmed, the pattern is drawn in Correct mode, and both hints
     * are hidden.
     */
    public final void setPasswords(final String numberPassword, final String patternPassword) {
        final NumberPasswordSetting numberSetting = this.numberSetting;
        numberSetting.password = numberPassword;
        numberSetting.confirmed = false;
        numberSetting.hintView.setVisibility(INVISIBLE);
        numberSetting.reset();
        final PatternPasswordSetting patternSetting = this.patternSetting;
        patternSetting.txtHint.setVisibility(INVISIBLE);
        patternSetting.passwordView.setDisplayMode(PatternPasswordView.DisplayMode.Correct);
        patternSetting.passwordView.setPassword(patternPassword);
    }

    /**
     * Number and pattern passwords need at least 4 characters; a shorter one shows that panel's
     * hint and returns false, so "123" fails and "1234" passes. The NONE type always passes.
     */
    public final boolean isPasswordValid() {
        boolean valid = true;
        if (this.passwordType.equals(PasswordType.NUMBER.toString())) {
            final NumberPasswordSetting numberSetting = this.numberSetting;
            if (numberSetting.password.length() < 4) {
                numberSetting.hintView.setVisibility(View.VISIBLE);
                valid = false;
            }
            return valid;
        }
        if (this.passwordType.equals(PasswordType.PATTERN.toString())) {
            final PatternPasswordSetting patternSetting = this.patternSetting;
            if (patternSetting.getPassword().length() < 4) {
                patternSetting.txtHint.setVisibility(View.VISIBLE);
                valid = false;
            }
            return valid;
        }
        return true;
    }

    /**
     * Returns null for NONE or any other unmatched type string.
     */
    public String getPassword() {
        if (this.passwordType.equals(PasswordType.NUMBER.toString())) {
            return this.numberSetting.getPassword();
        }
        if (this.passwordType.equals(PasswordType.PATTERN.toString())) {
            return this.patternSetting.getPassword();
        }
        return null;
    }

    public String getPasswordType() {
        return this.passwordType;
    }

    /**
     * Switches the visible panel and the stored type. An id outside the three buttons changes
     * neither, but the listener is still notified with the current type.
     */
    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.rbtn_none_password) {
            this.passwordType = PasswordType.NONE.toString();
            this.noneSettingView.setVisibility(View.VISIBLE);
            this.numberSetting.setVisibility(View.GONE);
            this.patternSetting.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbtn_number_password) {
            this.passwordType = PasswordType.NUMBER.toString();
            this.noneSettingView.setVisibility(View.GONE);
            this.numberSetting.setVisibility(View.VISIBLE);
            this.patternSetting.setVisibility(View.GONE);
        } else if (checkedId == R.id.rbtn_pattern_password) {
            this.passwordType = PasswordType.PATTERN.toString();
            this.noneSettingView.setVisibility(View.GONE);
            this.numberSetting.setVisibility(View.GONE);
            this.patternSetting.setVisibility(View.VISIBLE);
        }
        final OnPasswordSettingListener listener = this.listener;
        // The listener is the kid page that holds this panel: KidAccountEditActivity, or the older KidAccountActivity.
        if (listener instanceof KidAccountEditActivity) {
            ((KidAccountEditActivity) listener).updatePasswordType(this.passwordType);
        } else if (listener instanceof KidAccountActivity) {
            ((KidAccountActivity) listener).onPasswordTypeSelected(this.passwordType);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, which leaves the child fields null there.
        if (!this.isInEditMode()) {
            (this.radioGroup = (RadioGroup) this.findViewById(R.id.password_type_group)).setOnCheckedChangeListener(this);
            this.noneSettingView = this.findViewById(R.id.none_password_setting_view);
            this.numberSetting = this.findViewById(R.id.number_password_setting_layout);
            this.patternSetting = this.findViewById(R.id.pattern_password_setting_layout);
        }
    }

    /**
     * Also hands the listener to the number panel, so this must run after inflation.
     */
    public void setOnPasswordSettingListener(final OnPasswordSettingListener listener) {
        this.listener = listener;
        this.numberSetting.setOnPasswordSettingListener(listener);
    }
}
