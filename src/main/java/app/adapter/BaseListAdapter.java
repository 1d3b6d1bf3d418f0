package app.adapter;

import java.util.List;

/** A RecyclerAdapter of one item layout (the sections of a list). */
public abstract class BaseListAdapter extends RecyclerAdapter {
    public BaseListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }
}
