/*
 * Sets up a channel screen like the others, with a fixed id, header drawable and title color, and
 * adds a game-controller tip. After the inherited onCreate, it wires the tip's close button. It
 * shows the tip only when no game controller is detected, and in that case it starts a repeating
 * timer.
 */
package com.ralnoro.zalvovex.iwawainstant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.instant.channel.ChannelCloseClickListener;
import app.instant.channel.KidBaseActivity;
import app.instant.channel.MontessoriChannelActivity;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.Timer;

public class ZalvoVexInstantChannel21Activity extends MontessoriChannelActivity {

    @Override
    public final String getChannelId() {
        return "248100000022221111";
    }

    @Override
    public final int getHeadImageRes() {
        return R.drawable.img_feature_iwawainstantchannel21;
    }

    @Override
    public final int getTitleBgColor() {
        return R.color.iwawainstantchannel21_title_bg;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here, so these ids must already exist in the view hierarchy that is in
        // place after super.onCreate.
        tipLayout = findViewById(R.id.game_pad_layout);
        popCloseButton = findViewById(R.id.btn_game_pad_close);
        tipBox = findViewById(R.id.game_pad_box);

        popCloseButton.setOnClickListener(new ChannelCloseClickListener(this));

        //刚进入页面，判断是否需要显示
        boolean hasGameController = AppUtils.hasGameController();
        if (!hasGameController) {
            // The null check keeps a timer already stored on this instance from being replaced by
            // a second one.
            if (hideTimer == null) {

                Timer timer = new Timer();
                // The first run comes after 200 ms, then every 200 ms at a fixed rate, on the
                // Timer's own thread rather than the main thread.
                timer.scheduleAtFixedRate(new KidBaseActivity.ChannelTimerTask(this), 200L, 200L); // 启动定时器
                hideTimer = timer; //保存定时器
            }

        }
        // Uses the same controller check as above, so the tip is visible only in the case where a
        // timer is scheduled or already held.
        tipLayout.setVisibility(hasGameController ? View.GONE : View.VISIBLE);


    }


}
