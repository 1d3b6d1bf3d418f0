package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over one item layout and a list. A subclass binds each item through an
 * ItemViewHolder; a tap on an item goes to onItemClickListener, a tap on a child view that the
 * binder registered with ItemViewHolder.addOnClickListener to onItemChildClickListener.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public final int layoutResId;
    public List data;
    public OnItemClickListener onItemClickListener;
    public OnItemChildClickListener onItemChildClickListener;

    public RecyclerAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public abstract void bind(ItemViewHolder helper, Object item);

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(RecyclerAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        bind(holder, data.get(position));
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerAdapter adapter, View view, int position);
    }
}
