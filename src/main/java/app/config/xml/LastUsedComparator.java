/*
 * Ranks usage statistics for sorting by their last-used timestamps. It uses greater-than and
 * equality rather than subtracting two long values, so the sign of the result stays correct even
 * for far-apart times.
 */
package app.config.xml;

import android.app.usage.UsageStats;

import java.util.Comparator;

public final class LastUsedComparator implements Comparator {
    /**
     * Orders usage statistics by last time used, most recent first.
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
        UsageStats lhsStats = (UsageStats) lhs;
        UsageStats rhsStats = (UsageStats) rhs;
        return lhsStats.getLastTimeUsed() > rhsStats.getLastTimeUsed()
                ? -1
                : lhsStats.getLastTimeUsed() == rhsStats.getLastTimeUsed() ? 0 : 1;
    }
}
