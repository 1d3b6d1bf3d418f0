/*
 * Screen for editing each kid's screen-time limits. onCreate loads every kid, builds one head per
 * kid and selects the first. A whole-week fragment and a daily fragment, both declared in the
 * layout, are shown one at a time through two tabs. selectKid fills the shared timeControls map
 * with eight TimeLimit entries and feeds both fragments. saveSettings writes the selected mode and
 * that map back for the current kid, and it runs on every kid switch and in onPause. A Flurry
 * timed event runs from onStart to onStop.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.graphics.drawable.BitmapDrawable;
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
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.ui.widget.MaskImageView;
import com.ralnoro.iwawahome2.ui.widget.StaticBtnRelativeLayout;

import app.config.xml.AvatarLoader;
import app.config.xml.TimeLimitUtils;

import java.util.HashMap;
import java.util.List;

public class ParentTimeControlActivity extends HomeBaseActivity implements
        View.OnClickListener {
    private static final String TAG = ParentTimeControlActivity.class
            .getSimpleName();

    private TitleBar titleBar;

    private StaticBtnRelativeLayout wholeWeekTab;
    private RadioButton wholeWeekRadio;
    private StaticBtnRelativeLayout dailyTab;
    private RadioButton dailyRadio;

    ImageView kidIndicator;
    /**
     * Kid beans from the data manager. A kid's position sets its head index, background and frame.
     */
    List kids;
    TimeControlWholeWeekFragment wholeWeekFragment;
    TimeControlDailyFragment dailyFragment;
    private boolean loaded = false;
    private Kid currentKid;
    /**
     * Starts at 0 to match the first kid, which setupViews selects.
     */
    int selectedKidIndex = 0;

    /**
     * One map instance keyed by day name, handed to the daily fragment and persisted by
     * saveSettings. selectKid clears and refills it rather than replacing it.
     */
    HashMap timeControls = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
    public void onPause() {
        super.onPause();

        // Saving here covers leaving the screen, including through onBackPressed.
        saveSettings();
    }

    @Override
    protected void onStop() {
        FlurryAgent.endTimedEvent("On time limit");
        super.onStop();
    }

    private void loadKids() {
        kids = getDataManager().getAllKids();
    }

    private void setupViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(5);

        kidIndicator = findViewById(R.id.iv_jishi);

        wholeWeekTab = findViewById(R.id.tab_whole_week);
        wholeWeekTab.setOnClickListener(this);
        wholeWeekRadio = findViewById(R.id.rbtn_wholeweek);

        dailyTab = findViewById(R.id.tab_daily);
        dailyTab.setOnClickListener(this);
        dailyRadio = findViewById(R.id.rbtn_daily);

        FragmentManager fragmentManager = getSupportFragmentManager();
        wholeWeekFragment = (TimeControlWholeWeekFragment) fragmentManager
                .findFragmentById(R.id.fragment_whole_week_control);
        dailyFragment = (TimeControlDailyFragment) fragmentManager
                .findFragmentById(R.id.fragment_daily_control);

        LinearLayout kidsArea = findViewById(R.id.llt_time_headsarea);
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(
                0,
                getResources().getDimensionPixelSize(
                        R.dimen.parent_kid_list_divider), 0, 0);

        // The first kid reuses the head already in the layout; each later kid gets an inflated
        // head appended below with a divider margin. With no kids, nothing is selected, currentKid
        // stays null and saveSettings returns early.
        for (int i = 0; i < kids.size(); i++) {
            Kid kid = (Kid) kids.get(i);
            View kidItem;
            if (i == 0) {
                // Nothing is on screen yet to save. Because currentKid is still null, selectKid
                // also shows the fragment that matches this kid's mode.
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
                    // Tapping the head that is already selected is ignored. Otherwise the
                    // indicator keeps its left edge and moves to the tapped head's top plus a
                    // fixed offset, and the previous kid is saved before the new one loads.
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
        // index is used directly into the background and frame arrays, so the number of kids must
        // not go past their length.
        kidItem.setBackgroundResource(LogboxResources.backgrounds[index]);

        TextView nickView = kidItem.findViewById(R.id.tv_kid_name);
        nickView.setText(kid.getName());
        kidItem.findViewById(R.id.llt_kidhead).setBackgroundResource(
                LogboxResources.backgrounds[index]);
        // setBackground needs API 16. Older systems use setBackgroundDrawable. The avatar is drawn
        // as the background, with the frame image on top of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                    .setBackground(new BitmapDrawable(getResources(), AvatarLoader.loadAvatarBitmap(this, kid.getAvatar())));
        } else {
            ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                    .setBackgroundDrawable(new BitmapDrawable(getResources(), AvatarLoader.loadAvatarBitmap(this,
                            kid.getAvatar())));
        }
        ((MaskImageView) kidItem.findViewById(R.id.iv_head))
                .setImageResource(LogboxResources.headFrames[index]);
    }

    private void showFragment(String code) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any code other than DAILY, WEEKLY included, shows the whole-week fragment.
        if (code.equals(TimeLimitMode.DAILY.toString())) {
            dailyTab.setChecked(true);
            dailyRadio.setChecked(true);
            wholeWeekTab.setChecked(false);
            wholeWeekRadio.setChecked(false);
            transaction.hide(wholeWeekFragment);
            transaction.show(dailyFragment);
        } else {
            wholeWeekTab.setChecked(true);
            wholeWeekRadio.setChecked(true);
            dailyTab.setChecked(false);
            dailyRadio.setChecked(false);
            transaction.hide(dailyFragment);
            transaction.show(wholeWeekFragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_whole_week) {
            // Nothing happens when the tapped tab already reports itself selected.
            if (!wholeWeekTab.isSelected()) {
                showFragment(TimeLimitMode.WEEKLY
                        .toString());
            }
        } else if (id == R.id.tab_daily) {
            if (!dailyTab.isSelected()) {
                showFragment(TimeLimitMode.DAILY.toString());
            }
        }
    }

    private void saveSettings() {
        if (currentKid == null) {
            return;
        }
        // The mode saved comes from which tab is selected, not from the kid bean, and is written
        // both to the bean and to the data manager.
        if (dailyTab.isSelected()) {
            currentKid.setTimeLimitMode(TimeLimitMode.DAILY.toString());
            getDataManager().setTimeLimitMode(currentKid.getId(),
                    TimeLimitMode.DAILY.toString());
        } else {
            currentKid.setTimeLimitMode(TimeLimitMode.WEEKLY.toString());
            getDataManager().setTimeLimitMode(currentKid.getId(),
                    TimeLimitMode.WEEKLY.toString());
        }
        // Both fragments are asked to save whatever is shown, and only then is the shared map
        // persisted under the current kid's id.
        wholeWeekFragment.saveChanges();
        dailyFragment.saveChanges();
        getDataManager().saveTimeLimit(currentKid.getId(), timeControls);
    }

    private void selectKid(Kid kid, boolean save) {
        if (save) {
            // currentKid is still the previous kid here, so its settings are saved before the map
            // is refilled.
            saveSettings();
        }

        timeControls.clear();
        // Indices 0 to 7 are loaded, so eight entries, each under TimeLimitUtils.dayName(i).
        for (int i = 0; i < 8; i++) {
            timeControls.put(TimeLimitUtils.dayName(i),
                    TimeLimitUtils.getTimeLimit(getDataManager(), kid.getId(), i));
        }

        // Key 7 holds the whole-week schedule
        if (currentKid != null
                && !currentKid.getTimeLimitMode().equals(kid.getTimeLimitMode())) {
            // When the mode changes, the fragment about to be shown is filled before the switch
            // and the hidden one 200 ms after. For weekly to daily that means daily first; every
            // other change fills the whole-week fragment first.
            if (currentKid.getTimeLimitMode().equals(
                    TimeLimitMode.WEEKLY.toString())
                    && kid.getTimeLimitMode()
                            .equals(TimeLimitMode.DAILY.toString())) {
                dailyFragment.setSchedules(timeControls);
                showFragment(kid.getTimeLimitMode());

                // The delayed task reads timeControls when it runs, not when it is posted, so it
                // sees whatever kid the map holds at that moment.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        wholeWeekFragment
                                .setSchedule((TimeLimit) timeControls
                                        .get(TimeLimitUtils
                                                .dayName(7)));

                    }
                }, 200);
            } else {
                wholeWeekFragment
                        .setSchedule((TimeLimit) timeControls
                                .get(TimeLimitUtils
                                        .dayName(7)));
                showFragment(kid.getTimeLimitMode());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dailyFragment.setSchedules(timeControls);

                    }
                }, 200);
            }
        } else {
            // With the same mode both fragments are filled at once, and visibility changes only on
            // the very first selection.
            wholeWeekFragment.setSchedule((TimeLimit) timeControls.get(TimeLimitUtils
                    .dayName(7)));
            dailyFragment.setSchedules(timeControls);
            if (currentKid == null) {
                showFragment(kid.getTimeLimitMode());
            }
        }

        // Assigned last so the saving and the mode comparison above both refer to the previous
        // kid.
        currentKid = kid;
    }

    /**
     * Created with the activity and used only for the delayed fragment updates.
     */
    private Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        // Leaves for the parent home page. onPause still saves the current kid.
        launchPageAndFinish("parent_homepage");
    }
}
