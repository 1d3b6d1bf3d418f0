/*
 * Handles the popup menu shown for one media bucket: choosing the open item closes the menu, loads
 * that bucket into the gallery add screen's preview view and animates the preview into view. Any
 * other item is left unhandled.
 */
package app.callbacks;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryAddActivity;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.ui.ParentMediaPreview;

/**
 * Popup menu listener that shows the chosen bucket in the media preview when "open" is selected.
 */
public final class BucketMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final GalleryAddActivity activity;
    public final PopupMenu popupMenu;
    public final MediaBucket bucket;

    public BucketMenuClickListener(GalleryAddActivity activity, PopupMenu popupMenu, MediaBucket bucket) {
        this.activity = activity;
        this.popupMenu = popupMenu;
        this.bucket = bucket;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false for other items lets the menu pass them on to any other handler.
        if (R.id.menu_open == menuItem.getItemId()) {
            popupMenu.dismiss();
            activity.previewView.setMediaBucket(bucket);
            ParentMediaPreview parentMediaPreview = activity.previewView;
            // The preview already holds the bucket when its show animation starts.
            parentMediaPreview.startAnimation(parentMediaPreview.showAnimation);
            parentMediaPreview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
