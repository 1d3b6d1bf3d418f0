/*
 * Labels the statistics chart's x axis. With labelMode 2, the axis value is cast to an index into
 * dateLabels, so 3.0 shows entry 3. In any other mode the value is ignored, and each call advances
 * the activity's shared labelIndex through the seven weekLabels.
 */
package com.ralnoro.iwawahome2.ui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public final class StatisticsAxisFormatter extends ValueFormatter {
    public final ParentStatisticsActivity.AxisLabelSource labelSource;

    public StatisticsAxisFormatter(ParentStatisticsActivity.AxisLabelSource labelSource) {
        this.labelSource = labelSource;
    }

    @Override
    public final String getFormattedValue(float f, AxisBase axisBase) {
        ParentStatisticsActivity.AxisLabelSource labelSource = this.labelSource;
        int i = labelSource.activity.labelMode;
        ParentStatisticsActivity parentStatisticsActivity = labelSource.activity;
        if (i != 2) {
            // cycles through the seven week labels
            parentStatisticsActivity.labelIndex++;
            if (parentStatisticsActivity.labelIndex >= 7) {
                parentStatisticsActivity.labelIndex = 0;
            }
            return parentStatisticsActivity.weekLabels[parentStatisticsActivity.labelIndex];
        }
        return parentStatisticsActivity.dateLabels.get((int) f);
    }
}
