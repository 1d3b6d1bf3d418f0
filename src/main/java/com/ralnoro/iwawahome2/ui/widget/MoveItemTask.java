package com.ralnoro.iwawahome2.ui.widget;

import app.config.xml.ZalvovexHomeApplication;

/** Moves the home item at position to layout.targetIndex. */
public final class MoveItemTask extends FolderTask {

    public MoveItemTask(AppFolderLayout layout, int position) {
        super(layout, position);
    }

    @Override
    public void prepareTask() {
        Object item = ZalvovexHomeApplication.pendingItems.remove(position);
        ZalvovexHomeApplication.pendingItems.add(layout.targetIndex, item);
    }
}
