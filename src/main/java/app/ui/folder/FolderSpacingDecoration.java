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
        parent.getChildAdapterPosition(view);
        // When flag a is set, side padding goes inside the view; for a_3 params it becomes the
        // item offset instead. Example: sidePadding 20 gives 10 on each side.
        if (((LayoutManager.b) view.getLayoutParams()).a) {
            view.setPadding(this.sidePadding / 2, view.getPaddingTop(),
                    this.sidePadding / 2, view.getPaddingBottom());
        } else if (view.getLayoutParams() instanceof com.tonicartos.superslim.a_2.a_3) {
            outRect.left = this.sidePadding / 2;
            outRect.right = this.sidePadding / 2;
        }
        // Flagged items get a third of the bottom spacing. Example: bottomSpacing 30 gives 10 for
        // them and 30 for others.
        if (((LayoutManager.b) view.getLayoutParams()).a) {
            outRect.bottom = this.bottomSpacing / 3;
        } else {
            outRect.bottom = this.bottomSpacing;
        }
    }
}
