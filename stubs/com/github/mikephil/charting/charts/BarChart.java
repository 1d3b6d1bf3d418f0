// Stand-in for MPAndroidChart (not served by the registries here): a plain bar chart that draws its
// bars scaled to the highest one, each with the x axis formatter's label below it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetByIndex(0).getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        float max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        float labelHeight = paint.getTextSize() * 1.5f;
        float slot = getWidth() / (float) count;
        float chartHeight = getHeight() - labelHeight;
        for (int i = 0; i < count; i++) {
            float x = set.getEntryForIndex(i).getX();
            float height = max == 0 ? 0 : chartHeight * set.getEntryForIndex(i).getY() / max;
            paint.setColor(set.getColor());
            canvas.drawRect(slot * i + slot / 4, chartHeight - height, slot * (i + 1) - slot / 4, chartHeight, paint);
            if (xAxis.getValueFormatter() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), slot * i + slot / 2, getHeight() - paint.getTextSize() / 3, paint);
            }
        }
    }
}
