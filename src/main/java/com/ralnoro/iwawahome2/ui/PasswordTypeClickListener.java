/*
 * On click, loads the kid's saved password type and password into the password-setting panel, then
 * makes the drawer visible. A NUMBER type puts the password in the first setPasswords slot and
 * shows the number view; PATTERN puts it in the second slot and shows the pattern view. Any other
 * value, null included, becomes NONE with both slots empty. Each branch shows exactly one of the
 * three subviews and checks the matching radio button.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.PasswordType;

public final class PasswordTypeClickListener implements View.OnClickListener {
    public final KidAccountEditActivity activity;

    public PasswordTypeClickListener(KidAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String passwordType = activity.kid.getPasswordType();
        String password = activity.kid.getPassword();
        KidPasswordSetting kidPasswordSetting = activity.passwordSetting;
        if (PasswordType.NUMBER.toString().equals(passwordType)) {
            kidPasswordSetting.setPasswords(password, "");
            kidPasswordSetting.passwordType = PasswordType.NUMBER.toString();
            kidPasswordSetting.noneSettingView.setVisibility(View.GONE);
            kidPasswordSetting.numberSetting.setVisibility(View.VISIBLE);
            kidPasswordSetting.patternSetting.setVisibility(View.GONE);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_number_password);
        } else if (PasswordType.PATTERN.toString().equals(passwordType)) {
            kidPasswordSetting.setPasswords("", password);
            kidPasswordSetting.passwordType = PasswordType.PATTERN.toString();
            kidPasswordSetting.noneSettingView.setVisibility(View.GONE);
            kidPasswordSetting.numberSetting.setVisibility(View.GONE);
            kidPasswordSetting.patternSetting.setVisibility(View.VISIBLE);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_pattern_password);
        } else {
            kidPasswordSetting.setPasswords("", "");
            kidPasswordSetting.passwordType = PasswordType.NONE.toString();
            kidPasswordSetting.noneSettingView.setVisibility(View.VISIBLE);
            kidPasswordSetting.numberSetting.setVisibility(View.GONE);
            kidPasswordSetting.patternSetting.setVisibility(View.GONE);
            kidPasswordSetting.radioGroup.check(R.id.rbtn_none_password);
        }
        // Shown only after the panel is filled, so the drawer opens with the saved state.
        activity.drawerLayout.setVisibility(View.VISIBLE);
    }
}
