/*
 * Handles clicks in a media bucket's popup menu on the video add screen. The open item dismisses
 * the menu, binds that bucket to the activity's preview panel, then plays the panel's show
 * animation and makes it visible.
 */
package app.video.listener;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoAddActivity;
import com.ralnoro.iwawahome2.beans.MediaBucket;

public final class BucketMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoAddActivity activity;
    public final PopupMenu menu;
    public final MediaBucket bucket;

    public BucketMenuListener(VideoAddActivity activity, PopupMenu menu, MediaBucket bucket) {
        this.activity = activity;
        this.menu = menu;
        this.bucket = bucket;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true consumes the open click. Any other item returns false, so the click is
        // reported as unhandled.
        if (R.id.menu_open == menuItem.getItemId()) {
            menu.dismiss();
            activity.preview.setMediaBucket(bucket);
            activity.preview.startAnimation(activity.preview.showAnimation);
            activity.preview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
