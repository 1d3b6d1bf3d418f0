package popup;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.music.MusicAddActivity;
import com.ralnoro.iwawahome2.beans.MediaBucket;

/**
 * Popup menu listener of MusicAddActivity's folder rows: "open" shows the folder in the media
 * preview.
 */
public final class BucketMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MusicAddActivity activity;
    public final PopupMenu popupMenu;
    public final MediaBucket bucket;

    public BucketMenuClickListener(MusicAddActivity activity, PopupMenu popupMenu, MediaBucket bucket) {
        this.activity = activity;
        this.popupMenu = popupMenu;
        this.bucket = bucket;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (R.id.menu_open == menuItem.getItemId()) {
            popupMenu.dismiss();
            activity.mediaPreview.setMediaBucket(bucket);
            activity.mediaPreview.startAnimation(activity.mediaPreview.showAnimation);
            activity.mediaPreview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
