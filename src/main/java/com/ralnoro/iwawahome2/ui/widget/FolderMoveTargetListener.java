package com.ralnoro.iwawahome2.ui.widget;

import app.adapter.FolderActionListener;
import app.adapter.ItemClickListener;
import app.config.xml.ZalvovexHomeApplication;

import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/** A folder picked in the "move to" list: the app at position goes into that folder. */
public final class FolderMoveTargetListener implements ItemClickListener {
    public final int position;
    public final KidHomeAppInfo appInfo;
    public final AppFolderLayout layout;
    public final FolderActionListener listener;

    public FolderMoveTargetListener(int position, KidHomeAppInfo appInfo, AppFolderLayout layout, FolderActionListener listener) {
        this.position = position;
        this.appInfo = appInfo;
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onItemClick(int item) {
        if (layout.busy) {
            return;
        }
        layout.busy = true;
        final int folderIndex = layout.folderItems.get(item).getIndex();
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                FolderEdits.addToFolder((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(folderIndex),
                        AppFolderLayout.toFolderAppInfo(appInfo));
                ZalvovexHomeApplication.pendingItems.remove(appInfo);
            }
        }, listener, position);
    }
}
