/*
 * Spaces grid cells so that the columns of each row share the gaps evenly; spanCount must be
 * positive.
 */
package app.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int spanCount;

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(v) % spanCount;
        // Integer division: spacing 8 over 3 columns gives left/right 0/6, 2/3 and 5/0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (parent.getChildAdapterPosition(v) >= spanCount) {
            // Only rows after the first get a top gap.
            outRect.top = spacing;
        }
    }
}
