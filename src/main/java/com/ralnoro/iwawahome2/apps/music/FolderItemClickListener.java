package com.ralnoro.iwawahome2.apps.music;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.config.xml.ActivityRouter;

import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.MediaPathType;

/**
 * Folder tap in the music FolderSelectActivity: an empty folder opens "music_empty", any other
 * the "music_player" page with the folder.
 */
public final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    public final FolderSelectActivity activity;

    public FolderItemClickListener(FolderSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MediaBucket bucket = activity.folders.get(i);
        Intent intent;
        if (bucket.getMediaCount() == 0) {
            intent = ActivityRouter.createIntent(activity, "music_empty");
        } else {
            intent = ActivityRouter.createIntent(activity, "music_player");
            intent.putExtra("music_bucket", bucket);
        }
        intent.putExtra(MediaPathType.FOLDERNAME.toString(), bucket.getBucketDisplayName());
        activity.startActivity(intent);
    }
}
