package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Base of the older time-control fragments: shows one day's time limit (its control mode and
 * allowed hours) and writes the chosen mode back into that TimeLimit, which the screen then saves.
 */
public class BaseTimeControlFragment extends Fragment {

    private RadioGroup modeGroup;
    private TimeLimit setting;
    private TextView hoursView;

    protected void loadResources() {
    }

    protected void initViews(View view) {
        hoursView = view.findViewById(R.id.txt_time_range);
    }

    /** The group that edits the shown setting. */
    public void bindModeGroup(RadioGroup group) {
        modeGroup = group;
    }

    public void showSetting(TimeLimit timeLimit) {
        setting = timeLimit;
        showSettingMode(modeGroup, timeLimit);
        if (hoursView != null && timeLimit != null) {
            hoursView.setText(timeLimit.getStartTime() + " - " + timeLimit.getEndTime());
        }
    }

    public void showSettingMode(RadioGroup group, TimeLimit timeLimit) {
        if (group == null || timeLimit == null) {
            return;
        }
        String mode = timeLimit.getCtrlMode();
        if (TimeLimitCtrlMode.FULL.toString().equals(mode)) {
            group.check(R.id.rbtn_full);
        } else if (TimeLimitCtrlMode.FORBID.toString().equals(mode)) {
            group.check(R.id.rbtn_forbid);
        } else {
            group.check(R.id.rbtn_limited);
        }
    }

    /** Writes the checked mode into the shown setting. */
    public void saveCurrentSetting() {
        if (modeGroup == null || setting == null) {
            return;
        }
        int checked = modeGroup.getCheckedRadioButtonId();
        if (checked == R.id.rbtn_full) {
            setting.setCtrlMode(TimeLimitCtrlMode.FULL.toString());
        } else if (checked == R.id.rbtn_forbid) {
            setting.setCtrlMode(TimeLimitCtrlMode.FORBID.toString());
        } else if (checked == R.id.rbtn_limited) {
            setting.setCtrlMode(TimeLimitCtrlMode.LIMIT.toString());
        }
    }

    public void saveChanges() {
        saveCurrentSetting();
    }

    public void setSchedule(TimeLimit timeLimit) {
        showSetting(timeLimit);
    }
}
