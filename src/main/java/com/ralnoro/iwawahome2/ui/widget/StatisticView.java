/*
 * Draws a pie chart as a gray full disc with coloured wedges on top. setSectors takes parallel
 * arrays of start angles, sweep angles and palette indices, builds one fill Paint per sector and
 * requests a redraw. onDraw stretches the circle to the view's current width and height, so a
 * non-square view draws an ellipse. Angles are in degrees as Canvas.drawArc uses them: 0 at three
 * o'clock, increasing clockwise. For example, start 270 with sweep 90 fills the upper-right
 * quarter.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnoro.zalvovex.iwawahome.R;

public class StatisticView extends View {

    RectF bounds;
    Paint fillPaint;
    /**
     * The palette that colorIndices refers to, so valid indices run from 0 to 5.
     */
    int[] colorIds = {R.color.statistic_blue, R.color.statistic_green, R.color.statistic_darkblue,
            R.color.statistic_orange, R.color.statistic_violet, R.color.statistic_yellow};
    Paint[] sectorPaints;
    float[] startAngles, sweepAngles;

    float defaultWidth = 60;
    float defaultHeight = 60;

    public StatisticView(Context context) {
        super(context);
        initDrawing();
    }

    public StatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public StatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing();
    }

    private void initDrawing() {

        int width = (int) getResources().getDimension(R.dimen.statics_item_perimg_width);
        int height = (int) getResources().getDimension(R.dimen.statics_item_perimg_height);
        // Sized from dimension resources here, but onDraw resets the size to the view's size
        // before any drawing.
        bounds = new RectF(0, 0, width, height);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
    }

    /**
     * The angle arrays are stored as passed in. sweepAngles and colorIndices need at least
     * startAngles.length entries, or this call or onDraw goes past their end.
     */
    public void setSectors(float[] startAngles, float[] sweepAngles, int[] colorIndices) {
        this.startAngles = startAngles;
        this.sweepAngles = sweepAngles;

        sectorPaints = new Paint[startAngles.length];
        for (int i = 0; i < startAngles.length; i++) {
            sectorPaints[i] = new Paint();
            sectorPaints[i].setAntiAlias(true);
            sectorPaints[i].setStyle(Paint.Style.FILL);
            sectorPaints[i].setColor(getResources().getColor(colorIds[colorIndices[i]]));
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The gray disc covers the whole circle, so any angle the sectors leave out shows as gray.
        canvas.drawArc(bounds, 0, 360, true, fillPaint);

        // Before the first setSectors call, only the gray disc is drawn.
        if (sectorPaints != null) {
            for (int i = 0; i < sectorPaints.length; i++) {
                canvas.drawArc(bounds, startAngles[i], sweepAngles[i], true, sectorPaints[i]);
            }
        }
        super.onDraw(canvas);
    }
}
