/*
 * Gives the inherited channel screen a fixed channel id string, a header drawable and a title-bar
 * color resource through three final getters, which no further subclass can override.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import app.instant.channel.MontessoriChannelActivity;

import com.ralnoro.zalvovex.iwawahome.R;

public class ZalvoVexInstantChannel04Activity extends MontessoriChannelActivity {
    @Override
    public final String getChannelId() {
        return "248100000000004444";
    }

    @Override
    public final int getHeadImageRes() {
        return R.drawable.img_feature_iwawainstantchannel04;
    }


    @Override
    public final int getTitleBgColor() {
        return R.color.iwawainstantchannel04_title_bg;
    }
}
