package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One item's views in a RecyclerAdapter. */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerAdapter adapter;

    public ItemViewHolder(RecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    /** A tap on this child view goes to the adapter's onItemChildClickListener. */
    public ItemViewHolder addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.onItemChildClickListener != null) {
                    adapter.onItemChildClickListener.onItemChildClick(adapter, v, getAdapterPosition());
                }
            }
        });
        return this;
    }
}
