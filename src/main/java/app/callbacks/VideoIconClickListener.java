/*
 * Plays the video on the pager's current page when a play icon is tapped. It starts the video
 * player with the item's URI as the intent type, the item's name as the title, and the activity's
 * path type and video flag.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

/**
 * Registered as click listener on video-icon ImageView in GalleryPagerAdapter.instantiateItem.
 * Opens the current item in VideoPlayActivity.
 */
public final class VideoIconClickListener implements View.OnClickListener {

    public final GalleryPagerAdapter adapter;

    public VideoIconClickListener(GalleryPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GalleryHorizontalActivity activity = adapter.activityRef.activity;
        // The info panel is shown before the player starts.
        activity.infoPanel.setVisibility(View.VISIBLE);
        // The item is looked up by the pager's current page, not by the page that holds this icon.
        GalleryInfo galleryInfo = activity.galleryInfos.get(activity.viewPager.getCurrentItem());
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.setType(galleryInfo.getUri());
        intent.putExtra("title", galleryInfo.getName());
        intent.putExtra(MediaPathType.RECURSION.toString(), activity.pathType);
        intent.putExtra("is_video", activity.isVideo);
        activity.startActivity(intent);
    }
}
