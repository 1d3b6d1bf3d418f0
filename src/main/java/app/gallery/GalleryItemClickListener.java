/*
 * Handles a tap on a thumbnail in a gallery section, acting only when the owning GalleryAdapter
 * has a host, which it treats as a PhotosActivity. With requestMode 1012 it returns the tapped
 * item's URI to the caller and closes. Otherwise it opens GalleryHorizontalActivity for that URI
 * and waits for its result.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.adapter.RecyclerAdapter;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.enums.MediaPathType;

public final class GalleryItemClickListener implements RecyclerAdapter.OnItemChildClickListener {
    public final GalleryAdapter adapter;

    public GalleryItemClickListener(GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemChildClick(RecyclerAdapter itemAdapter, View view, int position) {
        System.out.println("onItemChildClick");
        // With no host set, the tap does nothing.
        if (adapter.host != null) {
            PhotosActivity photosActivity = (PhotosActivity)adapter.host;
            // position indexes the nested grid's own data, so the item is a GalleryInfo of that
            // section.
            GalleryInfo info = (GalleryInfo) itemAdapter.data.get(position);
            System.out.println("onItemClick");
            if (photosActivity.requestMode == 1012) {
                // selection mode: hand the picked item back to the caller
                photosActivity.loadingView.setVisibility(View.VISIBLE);
                // Shows the loading view instead of the content while the activity closes.
                photosActivity.contentView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("gallery_select", info.getUri());
                photosActivity.setResult(Activity.RESULT_OK, intent);
                photosActivity.finish();
            } else {
                Intent intent = new Intent(photosActivity, GalleryHorizontalActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType(photosActivity.mimeType);
                intent.putExtra("extra.media_type", 14);
                MediaPathType type = MediaPathType.RECURSION;
                // The extra uses the enum's string form as both key and value.
                intent.putExtra(type.toString(), type.toString());
                intent.putExtra("gallery_select", info.getUri());
                intent.putExtra("is_video", true);
                intent.putExtra("position", 2);
                intent.putExtra("grallery_show_delete", true);
                System.out.println("1mVideoList\uff1a" + photosActivity.videoList);
                // The activity's video list goes along with the intent.
                intent.putExtra("video_Thumbnail_list", photosActivity.videoList);
                // The result comes back to the activity under request code 1070.
                photosActivity.startActivityForResult(intent, 1070);
            }
        }
    }
}
