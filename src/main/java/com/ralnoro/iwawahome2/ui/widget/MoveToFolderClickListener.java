package com.ralnoro.iwawahome2.ui.widget;

import app.adapter.FolderActionListener;
import app.adapter.ItemClickListener;
import app.config.xml.ZalvovexHomeApplication;

import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/**
 * A target picked for the app at position of the folder at folderIndex: row 0 is the desktop (the
 * app goes to the end of the home list), the other rows are folders.
 */
public final class MoveToFolderClickListener implements ItemClickListener {
    public final AppFolderLayout layout;
    public final int position;
    public final int folderIndex;
    public final FolderActionListener listener;

    public MoveToFolderClickListener(AppFolderLayout layout, int position, int folderIndex, FolderActionListener listener) {
        this.layout = layout;
        this.position = position;
        this.folderIndex = folderIndex;
        this.listener = listener;
    }

    @Override
    public void onItemClick(int item) {
        if (layout.busy) {
            return;
        }
        final int target = item == 0 ? -1 : layout.folderItems.get(item).getIndex();
        // Moving into the folder the app is already in changes nothing.
        if (target == folderIndex) {
            layout.hidePanel();
            return;
        }
        layout.busy = true;
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                KidHomeAppInfo folder = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(folderIndex);
                FolderAppInfo app = folder.getData().getInfoList().get(position);
                FolderEdits.removeFromFolder(folder, app.getmEntry());
                if (target == -1) {
                    ZalvovexHomeApplication.pendingItems.add(AppFolderLayout.toKidHomeAppInfo(app));
                } else {
                    FolderEdits.addToFolder((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(target), app);
                }
            }
        }, listener, position);
    }
}
