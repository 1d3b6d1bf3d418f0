/*
 * Keeps the activity's gender string in step with the boy and girl radio buttons. For a new kid it
 * also swaps the default avatar: picking boy while avatar "1" is loaded loads "0", and picking
 * girl while "0" is loaded loads "1". Other avatars, and kids that already exist, keep theirs.
 */
package com.ralnoro.iwawahome2.ui;

import android.widget.RadioGroup;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Gender;

public final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final KidAccountEditActivity activity;

    public GenderCheckListener(KidAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rbtn_boy) {
            activity.gender = Gender.BOY.toString();
            if (activity.isNewKid && "1".equals(activity.avatar)) {
                activity.loadAvatar("0");
                return;
            }
            return;
        }
        if (checkedId == R.id.rbtn_girl) {
            activity.gender = Gender.GIRL.toString();
            if (activity.isNewKid && "0".equals(activity.avatar)) {
                activity.loadAvatar("1");
            }
        }
    }
}
