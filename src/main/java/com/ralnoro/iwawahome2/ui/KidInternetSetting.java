/*
 * Radio-group editor for one kid's internet access mode. The choice is written straight into the
 * Kid object and reported to the listener with the kid's id. setKid checks the matching button
 * while the listener is detached, so loading a kid does not count as a change; later taps update
 * the kid and notify.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.InternetAccessMode;

public class KidInternetSetting extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup accessTypeGroup;
    private InternetAccessListener listener;
    private Kid kid;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Before setKid runs there is no kid, and changes are ignored. Any checked id other than
        // forbid or full, including the limited button, maps to LIMIT.
        if (kid != null) {
            if (checkedId == R.id.rbtn_forbid) {
                kid.setInternetAccessMode(InternetAccessMode.FORBID.toString());
            } else if (checkedId == R.id.rbtn_full) {
                kid.setInternetAccessMode(InternetAccessMode.FULL.toString());
            } else {
                kid.setInternetAccessMode(InternetAccessMode.LIMIT.toString());
            }

            if (listener != null) {
                listener.onInternetAccessModeChanged(kid.getId(), kid.getInternetAccessMode());
            }
        }
    }

    public KidInternetSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            accessTypeGroup = (RadioGroup) findViewById(R.id.rgrp_internet_access_type);
        }
    }

    public void setKid(Kid kid) {
        this.kid = kid;

        // Detaching first keeps check() from firing onCheckedChanged, which would overwrite and
        // report the mode being loaded.
        accessTypeGroup.setOnCheckedChangeListener(null);
        String type = kid.getInternetAccessMode();
        // A null stored value and any unrecognised value both show as limited; the kid's stored
        // value is not changed here.
        if (type == null) {
            accessTypeGroup.check(R.id.rbtn_limited);
        } else if (type.equals(InternetAccessMode.FORBID.toString())) {
            accessTypeGroup.check(R.id.rbtn_forbid);
        } else if (type.equals(InternetAccessMode.FULL.toString())) {
            accessTypeGroup.check(R.id.rbtn_full);
        } else {
            accessTypeGroup.check(R.id.rbtn_limited);
        }
        accessTypeGroup.setOnCheckedChangeListener(this);
    }

    public void setOnKidInternetAccessModeChanged(InternetAccessListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called after inflation, because accessTypeGroup is looked up in onFinishInflate.
     */
    public void setColor(int resId) {
        accessTypeGroup.setBackgroundResource(resId);
    }
}
