/*
 * Shows seven day rows in a scroll view and moves one shared edit panel, inflated from a separate
 * layout, into whichever row is selected. Nothing can be selected until setSchedules supplies the
 * map of TimeLimit values keyed by day name. That call selects the first row and fills every other
 * row's radio group with its mode. Tapping another row first calls saveCurrentSetting while
 * selectedDay still names the old row, then selectDay moves the panel there. Each row's radio
 * group accepts clicks only while its row is selected.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.TimeLimit;

import app.config.xml.TimeLimitUtils;

import java.util.HashMap;

public class TimeControlDailyFragment extends BaseTimeControlFragment {

	private static final String TAG = TimeControlDailyFragment.class
			.getSimpleName();

	private String[] dayNames;
	int[] dayIndices;
	/**
	 * Matched by position with dayLayoutIds and dayNames, so the first two rows get their own
	 * colours and rows three to seven share one.
	 */
	private int[] dayColors = new int[] { 0xFF3175B0, 0xFF224C12, 0xFF624614,
			0xFF624614, 0xFF624614, 0xFF624614, 0xFF624614 };
	private int[] dayLayoutIds = new int[] { R.id.llyt_1, R.id.llyt_2,
			R.id.llyt_3, R.id.llyt_4, R.id.llyt_5, R.id.llyt_6, R.id.llyt_7 };

	LinearLayout[] dayLayouts;
	private RadioGroup[] modeGroups;

	private View editView;

	ScrollView scrollView;

	/**
	 * 2 is set by setSchedules or after the first row is selected, and 1 after the last row is
	 * selected. In selectDay, 1 lines the row's bottom up with the viewport bottom and any other
	 * value lines up its top.
	 */
	int scrollState = 0;
	int selectedDay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private HashMap timeSlots;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_time_control_daily, container, false);
		// Inflated once and never attached here. selectDay moves this single instance between
		// rows, so it is never in two rows at once.
		editView = inflater.inflate(R.layout.include_time_control_edit, container, false);
		loadResources();
		initViews(editView);
		initDayViews(view);
		return view;
	}

	@Override
	protected void loadResources() {
		super.loadResources();
		dayNames = getResources().getStringArray(R.array.time_control_day_names);
		dayIndices = getResources().getIntArray(R.array.time_control_day_indices);
	}

	private void initDayViews(View view) {

		scrollView = (ScrollView) view;

		// Sized to the seven ids in dayLayoutIds, so the day_names resource needs at least seven
		// entries or the loop fails.
		dayLayouts = new LinearLayout[7];
		modeGroups = new RadioGroup[7];
		for (int i = 0; i < dayLayoutIds.length; i++) {

			final int index = i;

			dayLayouts[i] = (LinearLayout) view.findViewById(dayLayoutIds[i]);

			TextView dayText = (TextView) dayLayouts[i]
					.findViewById(R.id.tv_day);
			dayText.setText(dayNames[i]);
			dayText.setTextColor(dayColors[i]);

			modeGroups[i] = (RadioGroup) dayLayouts[i]
					.findViewById(R.id.rgrp_time_control_mode);
			setGroupClickable(modeGroups[i], false);

			dayLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already selected does nothing, so its panel is not
					// removed and added again.
					if (selectedDay != index) {
						saveCurrentSetting();
						selectDay(index);
					}

				}
			});
		}

	}

	public void selectDay(int index) {
		// Until setSchedules supplies a non-empty map, taps do nothing and selectedDay stays 0.
		if (timeSlots == null || timeSlots.size() == 0) {
			return;
		}

		setGroupClickable(modeGroups[selectedDay], false);
		dayLayouts[selectedDay].removeView(editView);

		selectedDay = index;

		setGroupClickable(modeGroups[index], true);
		bindModeGroup(modeGroups[index]);
		dayLayouts[index].addView(editView);
		// The key comes from TimeLimitUtils.dayName for this row's configured index. A day missing
		// from the map passes null to showSetting.
		showSetting((TimeLimit) timeSlots.get(TimeLimitUtils
				.dayName(dayIndices[index])));
		// Posted so getTop and the measured heights are read after the layout pass for the added
		// panel.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (scrollState == 1) {
					// Example: row top 900, viewport 600, row height 300 gives 900 - (600 - 300) =
					// 600, leaving the row at the viewport bottom.
					int yOffset = dayLayouts[selectedDay].getTop()
							- (scrollView.getMeasuredHeight() - dayLayouts[selectedDay]
									.getMeasuredHeight());
					scrollView.smoothScrollTo(0, yOffset);
				} else {
					int yOffset = dayLayouts[selectedDay].getTop();
					scrollView.smoothScrollTo(0, yOffset);
				}
				if (selectedDay == 0)
					scrollState = 2;
				else if (selectedDay == dayIndices.length - 1) {
					scrollState = 1;
				}
			}
		});
	}

	public void setSchedules(HashMap map) {
		scrollState = 2;
		timeSlots = map;
		selectDay(0);
		// Starts at 1 because selectDay(0) already showed the first day through the edit panel.
		for (int i = 1; i < dayIndices.length; i++) {
			showSettingMode(modeGroups[i],
					(TimeLimit) timeSlots.get(TimeLimitUtils
							.dayName(dayIndices[i])));
		}
	}

	private void setGroupClickable(RadioGroup group, boolean clickable) {
		// The child buttons are set too, because turning off the group alone would still let them
		// be clicked.
		group.setClickable(clickable);
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setClickable(clickable);
		}
	}

}
