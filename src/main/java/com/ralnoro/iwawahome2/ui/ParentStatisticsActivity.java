package com.ralnoro.iwawahome2.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.ui.widget.StatisticView;
import com.ralnoro.zalvovex.iwawahome.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A kid's app usage over the last seven days, as UsageStatsDao sums it: the minutes of each day
 * as bars, and each app's minutes with its share of the week drawn as a pie.
 */
public class ParentStatisticsActivity extends HomeBaseActivity {

    /** Hands the axis formatter the screen whose labels it reads. */
    public static final class AxisLabelSource {
        public final ParentStatisticsActivity activity;

        public AxisLabelSource(ParentStatisticsActivity activity) {
            this.activity = activity;
        }
    }

    public Kid kid;
    /** 2: the x axis value is an index into dateLabels; otherwise week day names in turn. */
    public int labelMode = 2;
    public int labelIndex = -1;
    public String[] weekLabels = new String[7];
    public final ArrayList<String> dateLabels = new ArrayList<String>();
    public final ArrayList<String> appEntries = new ArrayList<String>();
    public final ArrayList<Long> appTotals = new ArrayList<Long>();
    public long weekTotal;
    public BarChart chart;
    public ListView listView;
    public final UsageAdapter adapter = new UsageAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_statistics);
        kid = getIntent().getParcelableExtra("kid");
        if (kid == null) {
            openPageInNewTask("parent_homepage");
            return;
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(6);
        titleBar.setTitle1Text(kid.getName());
        String[] days = new DateFormatSymbols().getShortWeekdays();
        System.arraycopy(days, Calendar.SUNDAY, weekLabels, 0, 7);
        chart = findViewById(R.id.chart_usage);
        chart.getXAxis().setValueFormatter(new StatisticsAxisFormatter(new AxisLabelSource(this)));
        listView = findViewById(R.id.lst_statistics);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.txt_no_statistics));
        loadStatistics();
    }

    @Override
    public void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    /** Reads the last seven days (today included) from the usage rows. */
    public void loadStatistics() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -6);
        long since = day.getTimeInMillis();
        SimpleDateFormat sqlDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat shownDate = new SimpleDateFormat("MM/dd", Locale.getDefault());
        LinkedHashMap<String, Long> dayTotals = new LinkedHashMap<String, Long>();
        dateLabels.clear();
        for (int i = 0; i < 7; i++) {
            dayTotals.put(sqlDate.format(day.getTime()), 0L);
            dateLabels.add(shownDate.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        LinkedHashMap<String, Long> apps = new LinkedHashMap<String, Long>();
        Cursor cursor = getDataManager().usageStatsDao.getAppStatistics(since, kid.getId());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String entry = cursor.getString(0);
                String date = cursor.getString(1);
                long total = cursor.getLong(2);
                if (dayTotals.containsKey(date)) {
                    dayTotals.put(date, dayTotals.get(date) + total);
                }
                apps.put(entry, (apps.containsKey(entry) ? apps.get(entry) : 0L) + total);
            }
            cursor.close();
        }
        ArrayList<BarEntry> bars = new ArrayList<BarEntry>();
        int x = 0;
        for (long total : dayTotals.values()) {
            bars.add(new BarEntry(x++, total / 60000f));
        }
        BarDataSet set = new BarDataSet(bars, getString(R.string.statistics_minutes));
        set.setColor(getResources().getColor(R.color.statistic_blue));
        chart.setData(new BarData(set));

        appEntries.clear();
        appTotals.clear();
        weekTotal = 0;
        for (Map.Entry<String, Long> app : apps.entrySet()) {
            appEntries.add(app.getKey());
            appTotals.add(app.getValue());
            weekTotal += app.getValue();
        }
        adapter.notifyDataSetChanged();
    }

    /** The stored name of an app entry, or its package when it has none. */
    public String appName(String entry) {
        AppObject app = getDataManager().getApp(entry);
        if (app != null && app.getName() != null) {
            return app.getName();
        }
        return entry.split("/")[0];
    }

    public final class UsageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return appEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.listview_parent_statistics_item, parent, false);
            long total = appTotals.get(position);
            ((TextView) v.findViewById(R.id.txt_name)).setText(appName(appEntries.get(position)));
            ((TextView) v.findViewById(R.id.txt_time)).setText(getString(R.string.statistics_time, total / 60000));
            float sweep = weekTotal == 0 ? 0 : 360f * total / weekTotal;
            ((StatisticView) v.findViewById(R.id.statistic_view)).setSectors(new float[]{-90}, new float[]{sweep}, new int[]{position % 6});
            return v;
        }
    }
}
