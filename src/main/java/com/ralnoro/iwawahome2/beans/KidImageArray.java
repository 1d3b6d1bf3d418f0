package com.ralnoro.iwawahome2.beans;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Images that tell kids apart by position. Card backgrounds are asset paths, also looked up under
 * a custom frame folder, and cycle every five cards. The login page shows four kids a page, and
 * slot h of a page takes the head and login backgrounds at index h.
 */
public class KidImageArray {

    public static final String[] cardBgIDArray = {
            "card_frame/skin_default/bg_card_01.png",
            "card_frame/skin_default/bg_card_02.png",
            "card_frame/skin_default/bg_card_03.png",
            "card_frame/skin_default/bg_card_04.png",
            "card_frame/skin_default/bg_card_05.png"};

    public static final int[] kidHeadBgArray = {
            R.drawable.bg_kid_head_01, R.drawable.bg_kid_head_02,
            R.drawable.bg_kid_head_03, R.drawable.bg_kid_head_04};

    public static final int[] kidLoginBgIDArray = {
            R.drawable.bg_kid_login_01, R.drawable.bg_kid_login_02,
            R.drawable.bg_kid_login_03, R.drawable.bg_kid_login_04};
}
