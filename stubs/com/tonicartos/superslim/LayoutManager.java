// Stand-in for SuperSLiM's LayoutManager (com.tonicartos:superslim, not served by the registries here): a
// vertical list of sections. Each item's LayoutParams name its section (first position) and the section's kind:
// SECTION_MANAGER_GRID lays the section's items out in GridSLM columns, any other kind one item a row. A header
// (isHeader, or slm_isHeader in the item's layout) takes a full row. All items are laid out; scrolling moves them.
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManager extends RecyclerView.LayoutManager {
    public static final int SECTION_MANAGER_LINEAR = 1;
    public static final int SECTION_MANAGER_GRID = 2;

    private int scrollY;
    private int contentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int column = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int columns = lp instanceof GridSLM.LayoutParams ? Math.max(1, ((GridSLM.LayoutParams) lp).getNumColumns()) : 1;
            boolean inGrid = lp.sectionManagerKind == SECTION_MANAGER_GRID && !lp.isHeader;
            if (!inGrid || column >= columns) {
                y += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int cellWidth = inGrid ? width / columns : width;
            measureChildWithMargins(view, width - cellWidth, 0);
            int left = getPaddingLeft() + column * cellWidth;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            layoutDecoratedWithMargins(view, left, y, left + getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin, y + height);
            rowHeight = Math.max(rowHeight, height);
            column = inGrid ? column + 1 : columns;
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollY);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int delta = Math.max(-scrollY, Math.min(dy, Math.max(0, contentHeight - getHeight()) - scrollY));
        scrollY += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public boolean isHeader;
        public int sectionManagerKind = SECTION_MANAGER_LINEAR;
        private int firstPosition = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("slm_isHeader".equals(attrs.getAttributeName(i))) {
                    isHeader = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                isHeader = other.isHeader;
                sectionManagerKind = other.sectionManagerKind;
                firstPosition = other.firstPosition;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return other instanceof LayoutParams ? (LayoutParams) other : new LayoutParams(other);
        }

        public void setSlm(int kind) {
            sectionManagerKind = kind;
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }

        public int getFirstPosition() {
            return firstPosition;
        }
    }
}
