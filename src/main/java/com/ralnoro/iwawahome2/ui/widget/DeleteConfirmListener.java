package com.ralnoro.iwawahome2.ui.widget;

import android.view.View;

import app.adapter.FolderActionListener;
import app.config.xml.ZalvovexHomeApplication;
import app.util2.AppUtils;

import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

/** OK in the delete prompt: the folder at position goes, and its apps take its place on the desktop. */
public final class DeleteConfirmListener implements View.OnClickListener {
    public final AppFolderLayout layout;
    public final int position;
    public final FolderActionListener listener;

    public DeleteConfirmListener(AppFolderLayout layout, int position, FolderActionListener listener) {
        this.layout = layout;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick() || layout.busy) {
            return;
        }
        layout.busy = true;
        layout.saveAndNotify(new FolderTask(layout, position) {
            @Override
            public void prepareTask() {
                KidHomeAppInfo folder = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.remove(position);
                int index = position;
                for (FolderAppInfo app : folder.getData().getInfoList()) {
                    ZalvovexHomeApplication.pendingItems.add(index++, AppFolderLayout.toKidHomeAppInfo(app));
                }
            }
        }, listener, position);
    }
}
