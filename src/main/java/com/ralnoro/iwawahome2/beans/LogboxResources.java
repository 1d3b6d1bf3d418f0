package com.ralnoro.iwawahome2.beans;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * The colour set of each kid's head box, by the kid's place in the list (four kids at most).
 */
public final class LogboxResources {
    public static final int[] backgrounds = {R.drawable.bg_kid_head_01, R.drawable.bg_kid_head_02,
            R.drawable.bg_kid_head_03, R.drawable.bg_kid_head_04};
    public static final int[] headFrames = {R.drawable.mask_round_rectangle, R.drawable.mask_round_rectangle,
            R.drawable.mask_round_rectangle, R.drawable.mask_round_rectangle};
    /** The older kid account screen's names for the same sets, and the login box colours a kid picks from. */
    public static final int[] kidHeadBackgrounds = backgrounds;
    public static final int[] avatarFrames = headFrames;
    public static final int[] headImages = headFrames;
    public static final int[] loginHeadBackgrounds = {R.drawable.bg_kid_login_01, R.drawable.bg_kid_login_02,
            R.drawable.bg_kid_login_03, R.drawable.bg_kid_login_04};
}
