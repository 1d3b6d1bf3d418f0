package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.config.xml.TimeLimitUtils;
import app.data.HomeDataStore;

/** The older screens that the app still builds and declares, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void parentAccountListsTheKidsAndDeletesOne() {
        AppRunner.addKids("Anna", "Ben");
        ParentAccountActivity page = Robolectric.buildActivity(ParentAccountActivity.class).setup().get();
        AppRunner.idle(300);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // password header and row, kid header, one row a kid
        assertEquals(5, list.getAdapter().getItemCount());
        View ben = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.txt_name)).getText().toString());

        ben.findViewById(R.id.btn_delete).performClick();
        AppRunner.idle(300);
        DialogFragment confirm = (DialogFragment) page.getFragmentManager().findFragmentByTag("delete-kid-dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        assertEquals(1, ApplicationImpl.instance.getDataManager().getAllKids().size());
        assertEquals("Anna", ApplicationImpl.instance.getDataManager().getAllKids().get(0).getName());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void timeControlSavesTheDailyModeAndADaysSetting() {
        AppRunner.addKids("Anna");
        ActivityController<ParentTimeControlActivity> controller = Robolectric.buildActivity(ParentTimeControlActivity.class).setup();
        ParentTimeControlActivity page = controller.get();
        AppRunner.idle(300);
        page.findViewById(R.id.tab_daily).performClick();
        AppRunner.idle(300);
        // the first row is Monday; the shared edit group of the selected row takes the choice
        RadioGroup monday = page.findViewById(R.id.llyt_1).findViewById(R.id.rgrp_time_control_mode);
        assertEquals("Monday", ((TextView) page.findViewById(R.id.llyt_1).findViewById(R.id.tv_day)).getText().toString());
        monday.check(R.id.rbtn_forbid);
        controller.pause();

        HomeDataStore data = ApplicationImpl.instance.getDataManager();
        Kid anna = data.getAllKids().get(0);
        assertEquals(TimeLimitMode.DAILY.toString(), data.getTimeLimitMode(anna.getId()));
        assertEquals(TimeLimitCtrlMode.FORBID.toString(), TimeLimitUtils.getTimeLimit(data, anna.getId(), 1).getCtrlMode());
        assertEquals(TimeLimitCtrlMode.LIMIT.toString(), TimeLimitUtils.getTimeLimit(data, anna.getId(), 2).getCtrlMode());
    }

    @Test
    public void parentAccountOffersToCreateAParentPasswordWhenThereIsNone() {
        AppRunner.addKids("Anna");
        ParentAccountActivity page = Robolectric.buildActivity(ParentAccountActivity.class).setup().get();
        AppRunner.idle(300);
        View row = ((RecyclerView) page.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(page.getString(R.string.create), ((TextView) row.findViewById(R.id.btn_action1)).getText().toString());
        assertFalse(row.findViewById(R.id.btn_action2).isEnabled());
    }

    @Test
    public void timeControlsWeekModesShowWholeBelowTheTabsAndForbiddenStopsTheKid() {
        AppRunner.addKids("Anna");
        ActivityController<ParentTimeControlActivity> controller = Robolectric.buildActivity(ParentTimeControlActivity.class).setup();
        ParentTimeControlActivity page = controller.get();
        AppRunner.idle(300);
        RadioButton forbid = page.findViewById(R.id.fragment_whole_week_control).findViewById(R.id.rbtn_forbid);
        int[] at = new int[2];
        forbid.getLocationInWindow(at);
        assertTrue(forbid.getHeight() > 0 && at[1] + forbid.getHeight() <= page.getWindow().getDecorView().getHeight());
        assertEquals(1, forbid.getLineCount());
        forbid.performClick();
        controller.pause();

        HomeDataStore data = ApplicationImpl.instance.getDataManager();
        assertEquals(-1, TimeLimitUtils.checkTimeLimit(data, data.getAllKids().get(0).getId()));
    }
}
