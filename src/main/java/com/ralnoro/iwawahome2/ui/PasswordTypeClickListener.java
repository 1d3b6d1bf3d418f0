package com.ralnoro.iwawahome2.ui;

import android.view.View;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.PasswordType;

/**
 * Loads the kid's saved password type into the settings panel and opens the drawer.
 */
public final class PasswordTypeClickListener implements View.OnClickListener {
    public final KidAccountEditActivity a;

    public PasswordTypeClickListener(KidAccountEditActivity kidAccountEditActivity) {
        this.a = kidAccountEditActivity;
    }

    @Override
    public final void onClick(View view) {
        KidAccountEditActivity kidAccountEditActivity = this.a;
        String passwordType = kidAccountEditActivity.kid.getPasswordType();
        String password = kidAccountEditActivity.kid.getPassword();
        KidPasswordSetting kidPasswordSetting = kidAccountEditActivity.passwordSetting;
        // The stored password goes to the first argument for NUMBER and the second for PATTERN;
        // the other slot is empty. Exactly one of the three setting views is visible, and the
        // radio choice matches it.
        if (PasswordType.NUMBER.toString().equals(passwordType)) {
            kidPasswordSetting.setPasswords(password, "");
            kidPasswordSetting.passwordType = PasswordType.NUMBER.toString();
            kidPasswordSetting.noneSettingView.setVisibility(8);
            kidPasswordSetting.numberSetting.setVisibility(0);
            kidPasswordSetting.patternSetting.setVisibility(8);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_number_password);
        } else if (PasswordType.PATTERN.toString().equals(passwordType)) {
            kidPasswordSetting.setPasswords("", password);
            kidPasswordSetting.passwordType = PasswordType.PATTERN.toString();
            kidPasswordSetting.noneSettingView.setVisibility(8);
            kidPasswordSetting.numberSetting.setVisibility(8);
            kidPasswordSetting.patternSetting.setVisibility(0);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_pattern_password);
        } else {
            kidPasswordSetting.setPasswords("", "");
            kidPasswordSetting.passwordType = PasswordType.NONE.toString();
            kidPasswordSetting.noneSettingView.setVisibility(0);
            kidPasswordSetting.numberSetting.setVisibility(8);
            kidPasswordSetting.patternSetting.setVisibility(8);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_none_password);
        }
        kidAccountEditActivity.drawerLayout.setVisibility(0);
    }
}
