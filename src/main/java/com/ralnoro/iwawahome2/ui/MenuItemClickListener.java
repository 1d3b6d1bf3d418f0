/*
 * Handles clicks in the popup menu built for one media bucket, using the activity, menu and bucket
 * it was created with. Choosing the open item dismisses the menu, loads that bucket into the
 * activity's ParentMediaPreview, starts the preview's show animation and makes it visible.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaBucket;

/**
 * 点击“打开”菜单后，显示所选媒体分组的预览
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final ParentMediaActivity activity;
    public final PopupMenu popupMenu;
    public final MediaBucket mediaBucket;

    public MenuItemClickListener(ParentMediaActivity activity, PopupMenu popupMenu, MediaBucket mediaBucket) {
        this.activity = activity;
        this.popupMenu = popupMenu;
        this.mediaBucket = mediaBucket;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Other items return false, which leaves them to any further handling.
        if (R.id.menu_open == item.getItemId()) {
            popupMenu.dismiss();
            activity.preview.setMediaBucket(mediaBucket);
            ParentMediaPreview preview = activity.preview;
            preview.startAnimation(preview.showAnimation);
            preview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
