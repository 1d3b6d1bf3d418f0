package com.ralnoro.iwawahome2.enums;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Why a parent locked a kid's screen time, with the message and picture the rest page shows.
 * The name is what a time lock stores as its lock reason.
 */
public enum TimeLockReason {
    LOCKTIME(R.string.please_have_a_rest, R.drawable.img_time_rest0);

    private final int label;
    private final int icon;

    TimeLockReason(int label, int icon) {
        this.label = label;
        this.icon = icon;
    }

    /**
     * A drawable resource id.
     */
    public int getIcon() {
        return icon;
    }

    /**
     * A string resource id.
     */
    public int getLabel() {
        return label;
    }
}
