package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One login page: the kids' heads in fixed-size cells, as many columns as fit (or columnNum when set),
 * the block centred in the page.
 */
public class FixGridLayout extends ViewGroup {
    public int columnNum;
    public int rowNum;
    public int screenHeight;
    public int screenWidth;
    public int mCellWidth;
    public int mCellHeight;

    public FixGridLayout(Context context) {
        super(context);
    }

    public void setmCellWidth(int cellWidth) {
        this.mCellWidth = cellWidth;
        requestLayout();
    }

    public void setmCellHeight(int cellHeight) {
        this.mCellHeight = cellHeight;
        requestLayout();
    }

    private int columns(int width) {
        int count = Math.max(1, getChildCount());
        int fit = columnNum > 0 ? columnNum : (mCellWidth > 0 ? Math.max(1, width / mCellWidth) : count);
        return Math.min(fit, count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0) width = screenWidth;
        if (height == 0) height = screenHeight;
        int cols = columns(width);
        int cellWidth = mCellWidth > 0 ? mCellWidth : width / cols;
        int rows = rowNum > 0 ? rowNum : (getChildCount() + cols - 1) / cols;
        int cellHeight = mCellHeight > 0 ? mCellHeight : height / Math.max(1, rows);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cols = columns(r - l);
        int rows = (count + cols - 1) / cols;
        int cellWidth = getChildAt(0).getMeasuredWidth();
        int cellHeight = getChildAt(0).getMeasuredHeight();
        int left = Math.max(0, ((r - l) - cols * cellWidth) / 2);
        int top = Math.max(0, ((b - t) - rows * cellHeight) / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int x = left + (i % cols) * cellWidth;
            int y = top + (i / cols) * cellHeight;
            child.layout(x, y, x + cellWidth, y + cellHeight);
        }
    }
}
