package com.ralnoro.iwawahome2.ui.widget;

import android.view.View;

/**
 * A change to pendingItems run by AppFolderLayout.saveAndNotify. toggleProgress is called before
 * and after the change: the first call keeps the progress shown, the second hides the panel.
 */
public abstract class FolderTask implements AppFolderLayout.FolderTaskCallback {
    public final AppFolderLayout layout;
    public final int position;
    public boolean started;

    public FolderTask(AppFolderLayout layout, int position) {
        this.layout = layout;
        this.position = position;
    }

    @Override
    public void toggleProgress() {
        if (!started) {
            started = true;
            layout.progressLayout.setVisibility(View.VISIBLE);
        } else {
            layout.hidePanel();
        }
    }
}
