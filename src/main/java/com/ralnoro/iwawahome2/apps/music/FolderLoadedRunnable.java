package com.ralnoro.iwawahome2.apps.music;

import executors.AppExecutors;

/**
 * Runs on the UI thread after FolderLoadTask: starts a fresh CoverLoadTask on the shared executor
 * to load the album-art covers of the loaded folders.
 */
public final class FolderLoadedRunnable implements Runnable {
    public final FolderSelectActivity.FolderLoadTask owner;

    public FolderLoadedRunnable(FolderSelectActivity.FolderLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.coverLoadTask = owner.activity.new CoverLoadTask();
        owner.activity.coverLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
    }
}
