package app.gallery;

import app.adapter.BaseListAdapter;
import app.adapter.ItemViewHolder;
import app.adapter.RecyclerAdapter;

import java.util.List;

public final class GalleryAdapter extends BaseListAdapter {

    public GalleryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }
    public RecyclerAdapter.OnItemClickListener host;
    public int selectMode;
    @Override
    public final void bind(ItemViewHolder helper, Object item) {
        // Only casts the item to PhotoItem and binds nothing; any other item type throws
        // ClassCastException.
        PhotoItem photoItem = (PhotoItem) item;
    }
}
