/*
 * Whole-week counterpart of the daily screen. It inflates one layout and hands it straight to the
 * inherited initViews, with no shared edit panel and no per-day rows. Its single mode group is
 * bound once, so the group is always clickable.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralnoro.zalvovex.iwawahome.R;

public class TimeControlWholeWeekFragment extends BaseTimeControlFragment {

    private static final String TAG = TimeControlWholeWeekFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_control_whole_week, container, false);
        loadResources();
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The group must be inside the inflated layout, because a missing id passes null to
        // bindModeGroup.
        RadioGroup modeGroup = view.findViewById(R.id.rgrp_time_control_mode);
        bindModeGroup(modeGroup);
    }
}
