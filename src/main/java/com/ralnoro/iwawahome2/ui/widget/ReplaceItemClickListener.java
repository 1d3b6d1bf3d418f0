package com.ralnoro.iwawahome2.ui.widget;

import app.adapter.FolderActionListener;
import app.adapter.ItemClickListener;
import app.config.xml.ZalvovexHomeApplication;

import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/** An icon picked in the folder-icon grid: the folder at position shows that icon. */
public final class ReplaceItemClickListener implements ItemClickListener {
    public final AppFolderLayout layout;
    public final int position;
    public final FolderActionListener listener;

    public ReplaceItemClickListener(AppFolderLayout layout, int position, FolderActionListener listener) {
        this.layout = layout;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onItemClick(int item) {
        if (layout.busy) {
            return;
        }
        layout.busy = true;
        final String iconUrl = layout.folderItems.get(item).getAppIconUrl();
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position)).setAppIconUrl(iconUrl);
            }
        }, listener, position);
    }
}
