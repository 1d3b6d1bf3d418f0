// Stand-in for RangeSeekBar (com.jaygoo:RangeSeekBar is not served by the registries here): a single-thumb
// slider over [min, max] drawn as a track and a thumb; a drag moves the value and tells the listener. After
// setProgress(left, right) it is a range: two thumbs, a drag moves the nearer one.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minInterval = 0f;
    private float value = 0f;
    private float rightValue = 100f;
    private boolean rangeMode;
    private boolean draggingRight;
    private int progressColor = Color.rgb(0x2e, 0x7d, 0x32);
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(float min, float max, float minInterval) {
        this.minValue = min;
        this.maxValue = Math.max(min, max);
        this.minInterval = minInterval;
        setProgress(value);
    }

    public float getMinInterval() {
        return minInterval;
    }

    public void setProgress(float progress) {
        value = Math.max(minValue, Math.min(maxValue, progress));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, maxValue, false);
        }
    }

    public void setProgress(float leftValue, float rightValue) {
        rangeMode = true;
        value = Math.max(minValue, Math.min(maxValue, leftValue));
        this.rightValue = Math.max(value, Math.min(maxValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, this.rightValue, false);
        }
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return false;
        }
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - getPaddingLeft()) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touched = minValue + fraction * (maxValue - minValue);
                draggingRight = rangeMode && Math.abs(touched - rightValue) < Math.abs(touched - value);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                break;
        }
        float moved = minValue + fraction * (maxValue - minValue);
        if (draggingRight) {
            rightValue = Math.max(value, moved);
        } else {
            value = rangeMode ? Math.min(rightValue, moved) : moved;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, rangeMode ? rightValue : maxValue, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(Math.max(4f, getHeight() / 8f));
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, right, cy, paint);
        float x = maxValue > minValue ? left + (right - left) * (value - minValue) / (maxValue - minValue) : left;
        float x2 = rangeMode && maxValue > minValue ? left + (right - left) * (rightValue - minValue) / (maxValue - minValue) : x;
        paint.setColor(progressColor);
        canvas.drawLine(rangeMode ? x : left, cy, x2, cy, paint);
        canvas.drawCircle(x, cy, Math.max(8f, getHeight() / 3f), paint);
        if (rangeMode) {
            canvas.drawCircle(x2, cy, Math.max(8f, getHeight() / 3f), paint);
        }
    }
}
