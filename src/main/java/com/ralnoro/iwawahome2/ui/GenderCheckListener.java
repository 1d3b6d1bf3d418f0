package com.ralnoro.iwawahome2.ui;

import android.widget.RadioGroup;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Gender;

/**
 * Stores the chosen gender. For a new kid only, avatar "1" becomes "0" when Boy is picked, and "0"
 * becomes "1" when Girl is picked. Any other avatar is kept.
 */
public final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final KidAccountEditActivity a;

    public GenderCheckListener(KidAccountEditActivity kidAccountEditActivity) {
        this.a = kidAccountEditActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        KidAccountEditActivity kidAccountEditActivity = this.a;
        int rbtnBoy = R.id.rbtn_boy;
        if (i == rbtnBoy) {
            kidAccountEditActivity.gender = Gender.BOY.toString();
            if (kidAccountEditActivity.isNewKid && "1".equals(kidAccountEditActivity.avatar)) {
                kidAccountEditActivity.loadAvatar("0");
                return;
            }
            return;
        }
        if (i == R.id.rbtn_girl) {
            kidAccountEditActivity.gender = Gender.GIRL.toString();
            if (kidAccountEditActivity.isNewKid && "0".equals(kidAccountEditActivity.avatar)) {
                kidAccountEditActivity.loadAvatar("1");
            }
        }
    }
}
