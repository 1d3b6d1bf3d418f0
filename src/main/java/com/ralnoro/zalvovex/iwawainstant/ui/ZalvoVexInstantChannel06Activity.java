/*
 * Plugs a fixed channel id string, a header drawable and a title-bar color resource into the
 * shared channel screen, using three final getters that later subclasses cannot override.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import app.instant.channel.MontessoriChannelActivity;

import com.ralnoro.zalvovex.iwawahome.R;

public class ZalvoVexInstantChannel06Activity extends MontessoriChannelActivity {
    @Override
    public final String getChannelId() {
        return "248100000000006666";
    }

    @Override
    public final int getHeadImageRes() {
        return R.drawable.img_feature_iwawainstantchannel06;
    }


    @Override
    public final int getTitleBgColor() {
        return R.color.iwawainstantchannel06_title_bg;
    }
}
