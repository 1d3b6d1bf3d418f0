package com.ralnoro.zalvovex.babycenter.adapter;

import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;

import java.util.List;

/** The games of one category, shown as the all-games list shows them, with their download state. */
public class BabyCenterDetailedAdapter extends BabyCenterAllAppAdapter {
    public BabyCenterDetailedAdapter(int layoutResId, List<DownloadInfo> data) {
        super(layoutResId, data);
        setIsDownLoad(true);
    }
}
