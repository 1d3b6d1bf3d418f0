package com.ralnoro.zalvovex.babycenter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import com.ralnoro.zalvovex.babycenter.ui.BabyCenterActivity;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * The home tab: section labels (view type 4), the row of recommended and new games (view type 6), and the
 * often-played games; labels and that row take the whole width of the grid.
 */
public class BabyCenterHomeAdapter extends BaseRecyclerAdapter<DownloadInfo> {
    private final int headLayout;
    private final int pagerLayout;
    private BabyCenterActivity activity;
    private OnNewGameClickListener onNewGameClickListener;

    public BabyCenterHomeAdapter(int itemLayout, int headLayout, int pagerLayout, List<DownloadInfo> data) {
        super(itemLayout, data);
        this.headLayout = headLayout;
        this.pagerLayout = pagerLayout;
    }

    public void setActvity(BabyCenterActivity activity) {
        this.activity = activity;
    }

    public void setOnNewGameClickListener(OnNewGameClickListener listener) {
        onNewGameClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == 4 ? headLayout : viewType == 6 ? pagerLayout : layoutResId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == 4 || type == 6 ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    protected void convert(View itemView, DownloadInfo item, int position) {
        if (item.getViewType() == 4) {
            ((ImageView) itemView.findViewById(R.id.iv_label)).setImageResource(item.getIconId());
            ((TextView) itemView.findViewById(R.id.txt_label)).setText(item.getName());
        } else if (item.getViewType() == 6) {
            bindList(itemView, R.id.rv_recommend, activity.getRecommendedInfos(), true);
            bindList(itemView, R.id.rv_new, activity.getNewAppInfos(), false);
        } else {
            activity.bindGameItem(itemView, item);
        }
    }

    private void bindList(View itemView, int id, List<DownloadInfo> infos, final boolean pager) {
        RecyclerView list = itemView.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        BabyCenterAllAppAdapter adapter = new BabyCenterAllAppAdapter(R.layout.item_babycenter, infos);
        adapter.setActivity(activity);
        adapter.setIsDownLoad(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                if (onNewGameClickListener == null) {
                    return;
                }
                if (pager) {
                    onNewGameClickListener.onPagerItemClick(view, position);
                } else {
                    onNewGameClickListener.onAdapterItemClick(adapter, view, position);
                }
            }
        });
        if (!pager) {
            adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseRecyclerAdapter adapter, View view, int position) {
                    return onNewGameClickListener != null && onNewGameClickListener.onAdapterItemLongClick(adapter, view, position);
                }
            });
        }
        list.setAdapter(adapter);
    }
}
