/*
 * Binds each gallery section: it sets the title and fills a nested grid with a GalleryItemBinder
 * over the section's items. Spacing, column count and layout manager are set once per recycled
 * view, while a new item adapter is attached on every bind.
 */
package app.gallery;

import app.adapter.BaseListAdapter;
import app.adapter.ItemViewHolder;
import app.adapter.RecyclerAdapter;

import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

public final class GalleryAdapter extends BaseListAdapter {

    public GalleryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }
    /**
     * Gets whole-cell clicks from each nested grid; GalleryItemClickListener casts it to
     * PhotosActivity.
     */
    public RecyclerAdapter.OnItemClickListener host;
    public int selectMode;
    @Override
    public final void bind(ItemViewHolder helper, Object item) {
        // One section: its title over a grid of its items; any other item type throws
        // ClassCastException. A tap on a thumbnail goes to GalleryItemClickListener, one
        // elsewhere on the cell to the host.
        PhotoItem photoItem = (PhotoItem) item;
        ((TextView) helper.getView(R.id.photo_section_title)).setText(photoItem.title);
        RecyclerView grid = (RecyclerView) helper.getView(R.id.photo_section_list);
        // A recycled row already has the decoration, so this guard keeps spacing and the layout
        // manager from being set a second time.
        if (grid.getItemDecorationCount() == 0) {
            int size = grid.getResources().getDimensionPixelSize(R.dimen.gallery_grid_item_size);
            GridSpacingDecoration spacing = new GridSpacingDecoration();
            // Screen width over cell size, at least 1: 1080 px over 240 px gives 4 columns.
            spacing.spanCount = Math.max(1, grid.getResources().getDisplayMetrics().widthPixels / size);
            // 4 dp in pixels, e.g. 11 at density 2.75.
            spacing.spacing = Math.round(4 * grid.getResources().getDisplayMetrics().density);
            grid.addItemDecoration(spacing);
            grid.setLayoutManager(new GridLayoutManager(grid.getContext(), spacing.spanCount));
            grid.setNestedScrollingEnabled(false);
        }
        GalleryItemBinder itemAdapter = new GalleryItemBinder(R.layout.photos_grid_item, photoItem.items);
        itemAdapter.onItemClickListener = host;
        itemAdapter.onItemChildClickListener = new GalleryItemClickListener(this);
        grid.setAdapter(itemAdapter);
    }
}
