package com.ralnoro.iwawahome2.apps.videoplayer;

import executors.AppExecutors;


/**
 * Creates a fresh ThumbnailTask on the shared executor and stores it on the folder-select
 * activity, replacing any previous reference.
 */
public final class FolderLoadStarter implements Runnable {
    public final VideoPlayerFolderSelectActivity.FolderLoadTask owner;

    public FolderLoadStarter(VideoPlayerFolderSelectActivity.FolderLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.thumbnailTask = owner.activity.new ThumbnailTask();
        owner.activity.thumbnailTask.executeOnExecutor(AppExecutors.getInstance().executor);
    }
}
