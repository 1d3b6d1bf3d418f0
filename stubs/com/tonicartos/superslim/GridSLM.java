// Stand-in for SuperSLiM's grid section (com.tonicartos:superslim, not served here): its LayoutParams carry
// the number of columns that LayoutManager gives the section's items.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public final class GridSLM {
    public static final int ID = LayoutManager.SECTION_MANAGER_GRID;

    private GridSLM() {
    }

    public static class LayoutParams extends LayoutManager.LayoutParams {
        private int numColumns = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                numColumns = ((LayoutParams) source).numColumns;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            return other instanceof LayoutParams ? (LayoutParams) other : new LayoutParams(other);
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }
    }
}
