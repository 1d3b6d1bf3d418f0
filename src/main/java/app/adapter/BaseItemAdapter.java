package app.adapter;

import java.util.List;

/** A RecyclerAdapter of one item layout (the items of a section). */
public abstract class BaseItemAdapter extends RecyclerAdapter {
    public BaseItemAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }
}
