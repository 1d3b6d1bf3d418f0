/*
 * Opens a tapped folder from the gallery folder list. The first row goes to the photos screen
 * unless hideGalleryPhoto is set, and every other row goes to the gallery screen. The intent
 * carries the folder's path as its type, plus its path type, media type, display name and
 * last-file video flag. With requestSource 1012 the target is started for a result; otherwise it
 * starts as a new task.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.iwawahome2.apps.gallery.GalleryActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.MediaPathType;

/**
 * Item click listener for GalleryFolderActivity: opens the chosen folder in
 * PhotosActivity (first item) or GalleryActivity.
 */
public final class FolderItemClickListener implements AdapterView.OnItemClickListener {

    public final GalleryFolderActivity activity;

    public FolderItemClickListener(GalleryFolderActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        // Example: position 0 with hideGalleryPhoto false picks PhotosActivity, while position 0
        // with it true, or position 3, picks GalleryActivity.
        if (position != 0 || activity.hideGalleryPhoto) {
            intent = new Intent(activity, GalleryActivity.class);
        } else {
            intent = new Intent(activity, PhotosActivity.class);
            intent.putExtra("statistical_key", activity.getClass().getCanonicalName());
        }
        // mediaObjects must hold an entry for every adapter position, or get throws.
        MediaObject mediaObject = activity.mediaObjects.get(position);
        if (mediaObject.getMediaCount() == 0) {
            intent.setType("");
        } else {
            intent.setType(mediaObject.getPath());
        }
        // The path type travels under the RECURSION key name, and the receiving screen reads it
        // back with that same key.
        intent.putExtra(MediaPathType.RECURSION.toString(), mediaObject.getPathType());
        System.out.println("object.getMediaType():" + mediaObject.getMediaType());
        intent.putExtra("extra.media_type", mediaObject.getMediaType());
        intent.putExtra(MediaPathType.FOLDERNAME.toString(), mediaObject.getBucketDisplayName());
        intent.putExtra("is_video", mediaObject.getIsLastFileVideo().booleanValue());
        // With requestSource 1012 the folder screen waits for a result under request code 1012.
        if (activity.requestSource == 1012) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("select_background", 1012);
            activity.startActivityForResult(intent, 1012);
        } else {
            // setFlags replaces any flags set earlier rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
