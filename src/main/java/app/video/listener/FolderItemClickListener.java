/*
 * Opens a screen when a folder in the video folder list is tapped, looking up the target by name
 * through ActivityRouter. Folders with zero media go to the empty-folder screen with only the
 * display name. Every other folder goes to the preview screen, which receives the folder object
 * under "video_bucket" plus the name under the FOLDERNAME key.
 */
package app.video.listener;

import app.config.xml.ActivityRouter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.MediaPathType;

public final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    public final VideoPlayerFolderSelectActivity activity;

    public FolderItemClickListener(VideoPlayerFolderSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes activity.folders directly, so the adapter's rows must follow that
        // list's order.
        MediaObject bucket = activity.folders.get(position);
        if (bucket.getMediaCount() == 0) {
            Intent intent = ActivityRouter.createIntent(activity, "video_player_empty");
            intent.putExtra(MediaPathType.FOLDERNAME.toString(), bucket.getBucketDisplayName());
            activity.startActivity(intent);
        } else {
            Intent intent = ActivityRouter.createIntent(activity, "video_player_preview");
            intent.putExtra("video_bucket", bucket);
            intent.putExtra(MediaPathType.FOLDERNAME.toString(), bucket.getBucketDisplayName());
            activity.startActivity(intent);
        }
    }
}
