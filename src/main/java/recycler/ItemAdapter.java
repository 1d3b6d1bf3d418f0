package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * A list adapter over one item layout, with a tap listener for the item, one for its child
 * R.id.rl_game, and an optional load-more footer that asks its listener for the next page when
 * it comes into view.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;
    private static final int TYPE_FOOTER = -1;

    public List data;
    public final int layoutResId;
    public OnItemClickListener onItemClickListener;
    public OnItemChildClickListener onItemChildClickListener;
    public OnLoadMoreListener loadMoreListener;
    public boolean nextLoadEnable;
    public boolean loadMoreEnable;
    public boolean loading;
    public RecyclerView recyclerView;
    public final LoadMoreView loadMoreView = new LoadMoreView();

    public ItemAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public abstract void convert(View itemView, T item);

    public final int getHeaderLayoutCount() {
        return 0;
    }

    public final int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreEnable ? 1 : 0;
    }

    public final void loadMoreEnd() {
        loading = false;
        nextLoadEnable = false;
        loadMoreView.loadMoreStatus = STATUS_END;
        notifyDataSetChanged();
    }

    public final void loadMoreFail() {
        loading = false;
        loadMoreView.loadMoreStatus = STATUS_FAIL;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return (data == null ? 0 : data.size()) + getLoadMoreViewCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return data != null && position < data.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        recyclerView = view;
        // The footer spans a whole row of a grid.
        if (view.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) view.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER
                            ? ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() : 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_FOOTER ? R.layout.item_load_more : layoutResId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            bindFooter((TextView) holder.itemView);
            return;
        }
        convert(holder.itemView, (T) data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(ItemAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        View game = holder.itemView.findViewById(R.id.rl_game);
        if (game != null) {
            game.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onItemChildClick(ItemAdapter.this, v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private void bindFooter(TextView footer) {
        int status = loadMoreView.loadMoreStatus;
        footer.setText(status == STATUS_FAIL ? R.string.load_more_failed
                : status == STATUS_END ? R.string.load_more_end : R.string.load_more_loading);
        // A failed page is asked for again on a tap.
        footer.setOnClickListener(status != STATUS_FAIL ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreView.loadMoreStatus = STATUS_DEFAULT;
                notifyDataSetChanged();
            }
        });
        if (status == STATUS_DEFAULT && nextLoadEnable && !loading) {
            loading = true;
            loadMoreView.loadMoreStatus = STATUS_LOADING;
            footer.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    public static final class LoadMoreView {
        public int loadMoreStatus = STATUS_DEFAULT;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(ItemAdapter adapter, View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
