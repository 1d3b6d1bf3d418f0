package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.LogboxResources;
import com.ralnoro.iwawahome2.beans.TimeControl;
import com.ralnoro.iwawahome2.enums.TimeControlMode;
import com.ralnoro.iwawahome2.utils.AvatarDrawables;
import com.ralnoro.iwawahome2.utils.TimeControlUtils;
import com.ralnoro.iwawahome2.ui.widget.MaskImageView;

import java.util.HashMap;
import java.util.List;

public class ParentTimeControlActivity extends SettingsBaseActivity implements
        View.OnClickListener {
    private static final String TAG = ParentTimeControlActivity.class
            .getSimpleName();

    private TitleBar titleBar;

    private CustomRoundRelativeLayout wholeWeekTab;
    private RadioButton wholeWeekRadio;
    private CustomRoundRelativeLayout dailyTab;
    private RadioButton dailyRadio;

    ImageView kidIndicator;
    List kids;
    TimeControlWholeWeekFragment wholeWeekFragment;
    TimeControlDailyFragment dailyFragment;
    private boolean loaded = false;
    private Kid currentKid;
    int selectedKidIndex = 0;

    HashMap timeControls = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_time_control);

        loadKids();
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("On time limit", true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        saveSettings();
    }

    @Override
    protected void onStop() {
        FlurryAgent.endTimedEvent("On time limit");
        super.onStop();
    }

    private void loadKids() {
        kids = getDataManager().getKids();
    }

    private void setupViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(5);

        kidIndicator = (ImageView) findViewById(R.id.iv_jishi);

        wholeWeekTab = (CustomRoundRelativeLayout) findViewById(R.id.tab_whole_week);
        wholeWeekTab.setOnClickListener(this);
        wholeWeekRadio = (RadioButton) findViewById(R.id.rbtn_wholeweek);

        dailyTab = (CustomRoundRelativeLayout) findViewById(R.id.tab_daily);
        dailyTab.setOnClickListener(this);
        dailyRadio = (RadioButton) findViewById(R.id.rbtn_daily);

        FragmentManager fragmentManager = getSupportFragmentManager();
        wholeWeekFragment = (TimeControlWholeWeekFragment) fragmentManager
                .findFragmentById(R.id.fragment_whole_week_control);
        dailyFragment = (TimeControlDailyFragment) fragmentManager
                .findFragmentById(R.id.fragment_daily_control);

        LinearLayout kidsArea = (LinearLayout) findViewById(R.id.llt_time_headsarea);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(
                0,
                getResources().getDimensionPixelSize(
                        R.dimen.parent_kid_list_divider), 0, 0);

        for (int i = 0; i < kids.size(); i++) {
            Kid kid = (Kid) kids.get(i);
            View kidItem;
            if (i == 0) {
                selectKid(kid, false);
                kidItem = findViewById(R.id.llt_kidhead);
            } else {
                kidItem = LayoutInflater.from(this).inflate(
                        R.layout.comon_kid_head, null);
                kidsArea.addView(kidItem, linearParam);
            }

            bindKidHead(i, kid, kidItem);

            final int realIndex = i;
            kidItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (realIndex != selectedKidIndex) {
                        int topMargin = getResources().getDimensionPixelSize(
                                R.dimen.parent_kid_list_indicator_top_margin);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(
                                kidIndicator.getLeft(),
                                topMargin + v.getTop(), 0, 0);
                        kidIndicator.setLayoutParams(params);

                        selectedKidIndex = realIndex;
                        selectKid((Kid) kids.get(realIndex), true);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void bindKidHead(int index, Kid kid, View kidItem) {
        kidItem.setBackgroundResource(LogboxResources.backgrounds[index]);

        TextView nickView = (TextView) kidItem.findViewById(R.id.tv_kid_name);
        nickView.setText(kid.getName());
        kidItem.findViewById(R.id.llt_kidhead).setBackgroundResource(
                LogboxResources.backgrounds[index]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                    .setBackground(AvatarDrawables.createAvatarDrawable(this, kid.getAvatar()));
        } else {
            ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                    .setBackgroundDrawable(AvatarDrawables.createAvatarDrawable(this,
                            kid.getAvatar()));
        }
        ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                .setImageResource(LogboxResources.headFrames[index]);
    }

    private void showFragment(String code) {
        FragmentTransaction transaction = getSupportFragmentManager().a();
        if (code.equals(TimeControlMode.DAILY.toString())) {
            dailyTab.setChecked(true);
            dailyRadio.setChecked(true);
            wholeWeekTab.setChecked(false);
            wholeWeekRadio.setChecked(false);
            transaction.b(wholeWeekFragment);
            transaction.c(dailyFragment);
        } else {
            wholeWeekTab.setChecked(true);
            wholeWeekRadio.setChecked(true);
            dailyTab.setChecked(false);
            dailyRadio.setChecked(false);
            transaction.b(dailyFragment);
            transaction.c(wholeWeekFragment);
        }
        transaction.a();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_whole_week) {
            if (!wholeWeekTab.isSelected()) {
                showFragment(TimeControlMode.WEEKLY
                        .toString());
            }
        } else if (id == R.id.tab_daily) {
            if (!dailyTab.isSelected()) {
                showFragment(TimeControlMode.DAILY.toString());
            }
        }
    }

    private void saveSettings() {
        if (dailyTab.isSelected()) {
            currentKid.setTimeControlMode(TimeControlMode.DAILY.toString());
            getDataManager().setTimeControlMode(currentKid.getId(),
                    TimeControlMode.DAILY.toString());
        } else {
            currentKid.setTimeControlMode(TimeControlMode.WEEKLY.toString());
            getDataManager().setTimeControlMode(currentKid.getId(),
                    TimeControlMode.WEEKLY.toString());
        }
        wholeWeekFragment.saveChanges();
        dailyFragment.saveChanges();
        getDataManager().saveTimeControls(currentKid.getId(), timeControls);
    }

    private void selectKid(Kid kid, boolean save) {
        if (save) {
            saveSettings();
        }

        timeControls.clear();
        for (int i = 0; i < 8; i++) {
            timeControls.put(TimeControlUtils.getDayKey(i),
                    TimeControlUtils.loadTimeControl(getDataManager(), kid.getId(), i));
        }

        // Key 7 holds the whole-week schedule
        if (currentKid != null
                && !currentKid.getTimeControlMode().equals(kid.getTimeControlMode())) {
            if (currentKid.getTimeControlMode().equals(
                    TimeControlMode.WEEKLY.toString())
                    && kid.getTimeControlMode()
                            .equals(TimeControlMode.DAILY.toString())) {
                dailyFragment.setSchedules(timeControls);
                showFragment(kid.getTimeControlMode());

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        wholeWeekFragment
                                .setSchedule((TimeControl) timeControls
                                        .get(TimeControlUtils
                                                .getDayKey(7)));

                    }
                }, 200);
            } else {
                wholeWeekFragment
                        .setSchedule((TimeControl) timeControls
                                .get(TimeControlUtils
                                        .getDayKey(7)));
                showFragment(kid.getTimeControlMode());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dailyFragment.setSchedules(timeControls);

                    }
                }, 200);
            }
        } else {
            wholeWeekFragment.setSchedule((TimeControl) timeControls.get(TimeControlUtils
                    .getDayKey(7)));
            dailyFragment.setSchedules(timeControls);
            if (currentKid == null) {
                showFragment(kid.getTimeControlMode());
            }
        }

        currentKid = kid;
    }

    private Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        switchToPage("parent_homepage");
    }
}
