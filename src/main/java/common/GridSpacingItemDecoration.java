package common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spacing of a grid of numColumns columns: startSpacing at the grid's sides, minorSpacing between cells. */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int numColumns = 1;
    public int startSpacing;
    public int minorSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int column = position % numColumns;
        outRect.left = column == 0 ? startSpacing : minorSpacing / 2;
        outRect.right = column == numColumns - 1 ? startSpacing : minorSpacing / 2;
        outRect.top = position < numColumns ? startSpacing : 0;
        outRect.bottom = minorSpacing;
    }
}
