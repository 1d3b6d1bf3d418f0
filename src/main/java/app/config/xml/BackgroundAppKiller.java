/*
 * Kills the background processes of apps that show up in usage statistics from the last ten
 * seconds. It runs as a Runnable that reaches the usage and activity services through the stored
 * context. Packages whose names contain com.android or com.google are left alone, and so is this
 * app's own package. Any exception ends the run silently.
 */
package app.config.xml;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity3;

import java.util.Collections;
import java.util.List;

/**
 * Kills the background processes of apps used in the last few seconds, except system apps and this app.
 */
public final class BackgroundAppKiller implements Runnable {
    public final InstanceHolder owner;
    public final HomeBaseActivity3 context;

    public BackgroundAppKiller(InstanceHolder holder, HomeBaseActivity3 context) {
        this.owner = holder;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            // This query over all recorded history is only a guard: if there are no statistics at
            // all, the run stops before anything is killed.
            List<UsageStats> allStats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    0L, currentTimeMillis);
            if (allStats == null || allStats.isEmpty()) {
                return;
            }

            LastUsedComparator lastUsedComparator = new LastUsedComparator();
            long now = System.currentTimeMillis();
            // The window runs from now minus 10 * 1000 ms to now, so only apps with statistics in
            // the last 10 seconds become candidates.
            List<UsageStats> recentStats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                    now - (10) * 1000, now);
            Collections.sort(recentStats, lastUsedComparator);
            if (recentStats != null && recentStats.size() != 0) {
                for (int i = 0; i < recentStats.size(); i++) {
                    // The checks use contains, not startsWith, so com.google.android.youtube is
                    // skipped, as is any name holding either string anywhere.
                    if (!recentStats.get(i).getPackageName().contains("com.android")
                            && !recentStats.get(i).getPackageName().contains("com.google")
                            && !context.getPackageName().equals(recentStats.get(i).getPackageName())) {
                        activityManager.killBackgroundProcesses(recentStats.get(i).getPackageName());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
