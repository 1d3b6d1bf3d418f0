package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 pattern lock. Cells are numbered 0-8 row by row; a drawn pattern is handed on as the
 * list of its cells and kept as a string (PatternUtils.patternToString: one digit per cell).
 * The pattern stays drawn, in the colour of the display mode, until the next one starts.
 */
public class PatternPasswordView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(ArrayList<Integer> cells);
    }

    private final ArrayList<Integer> cells = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback = true;
    private boolean drawing;
    private float touchX;
    private float touchY;

    public PatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        cells.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** Shows a stored pattern, e.g. "0148" (a null or empty one clears the view). */
    public void setPassword(String password) {
        clearPattern();
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                int cell = password.charAt(i) - '0';
                if (cell >= 0 && cell < 9 && !cells.contains(cell)) {
                    cells.add(cell);
                }
            }
        }
    }

    public String getPassword() {
        return PatternUtils.patternToString(cells);
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int cell) {
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    // The cell whose dot (a third of the cell wide) holds the point, or -1.
    private int cellAt(float x, float y) {
        float radius = cellSize() / 3;
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= radius * radius) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(cellAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        addCell(cellAt(event.getHistoricalX(h), event.getHistoricalY(h)));
                    }
                    addCell(cellAt(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    addCell(cellAt(touchX, touchY));
                    if (!cells.isEmpty() && listener != null) {
                        listener.onPatternComplete(new ArrayList<Integer>(cells));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void addCell(int cell) {
        if (cell < 0 || cells.contains(cell)) {
            return;
        }
        // A straight line over the middle cell of a row, column or diagonal takes that cell too.
        if (!cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            if (Math.abs(last / 3 - cell / 3) != 1 && Math.abs(last % 3 - cell % 3) != 1) {
                int middle = (last + cell) / 2;
                if (!cells.contains(middle)) {
                    cells.add(middle);
                }
            }
        }
        cells.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x21, 0x96, 0xF3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12);
        paint.setColor(color);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), paint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < 9; cell++) {
            boolean used = cells.contains(cell);
            paint.setColor(used ? color : Color.GRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), size / (used ? 6 : 10), paint);
        }
    }
}
