/*
 * Gives the inherited channel screen this channel's fixed id string, header drawable and title-bar
 * color resource through three final getters, which no further subclass can override.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import app.instant.channel.MontessoriChannelActivity;

import com.ralnoro.zalvovex.iwawahome.R;

public class ZalvoVexInstantChannel01Activity extends MontessoriChannelActivity {
    @Override
    public final String getChannelId() {
        return "248100000000001111";
    }

    @Override
    public final int getHeadImageRes() {
        return R.drawable.img_feature_iwawainstantchannel01;
    }


    @Override
    public final int getTitleBgColor() {
        return R.color.iwawainstantchannel01_title_bg;
    }
}
