package app.ui.folder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;

public final class FolderSpacingDecoration extends RecyclerView.ItemDecoration {

    public int bottomSpacing;
    public int sidePadding;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // When isHeader is set, side padding goes inside the view; for grid params it becomes the
        // item offset instead. Example: sidePadding 20 gives 10 on each side.
        if (((LayoutManager.LayoutParams) view.getLayoutParams()).isHeader) {
            view.setPadding(this.sidePadding / 2, view.getPaddingTop(),
                    this.sidePadding / 2, view.getPaddingBottom());
        } else if (view.getLayoutParams() instanceof com.tonicartos.superslim.GridSLM.LayoutParams) {
            outRect.left = this.sidePadding / 2;
            outRect.right = this.sidePadding / 2;
        }
        // Flagged items get a third of the bottom spacing. Example: bottomSpacing 30 gives 10 for
        // them and 30 for others.
        if (((LayoutManager.LayoutParams) view.getLayoutParams()).isHeader) {
            outRect.bottom = this.bottomSpacing / 3;
        } else {
            outRect.bottom = this.bottomSpacing;
        }
    }
}
