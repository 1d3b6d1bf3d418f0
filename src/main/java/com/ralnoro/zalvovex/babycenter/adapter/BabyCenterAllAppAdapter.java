package com.ralnoro.zalvovex.babycenter.adapter;

import android.view.View;

import com.ralnoro.zalvovex.babycenter.base.BabyCenterBaseActivity;
import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/** Listed games, each row shown by the screen (icon, name, download state; the state hidden unless downloading). */
public class BabyCenterAllAppAdapter extends BaseRecyclerAdapter<DownloadInfo> {
    private BabyCenterBaseActivity activity;
    private boolean isDownLoad;

    public BabyCenterAllAppAdapter(int layoutResId, List<DownloadInfo> data) {
        super(layoutResId, data);
    }

    public void setActivity(BabyCenterBaseActivity activity) {
        this.activity = activity;
    }

    public void setIsDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public void setData(List<DownloadInfo> data) {
        setNewData(data);
    }

    @Override
    protected void convert(View itemView, DownloadInfo item, int position) {
        activity.bindGameItem(itemView, item);
        if (!isDownLoad) {
            itemView.findViewById(R.id.iv_download_state).setVisibility(View.GONE);
        }
    }
}
