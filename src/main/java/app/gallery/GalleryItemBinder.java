/*
 * Binds one thumbnail: Glide loads the media URI into the image, a marker shows only for videos,
 * and the thumbnail is registered for child clicks.
 */
package app.gallery;

import app.adapter.BaseItemAdapter;
import app.adapter.ItemViewHolder;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;

import java.util.List;

public final class GalleryItemBinder extends BaseItemAdapter {

    public GalleryItemBinder(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public final void bind(ItemViewHolder helper, Object item) {
        GalleryInfo info = (GalleryInfo) item;

        Boolean isVideo = info.getIsVideo();
        String pathPre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : "file://";

        if (isVideo) {
            helper.getView(R.id.gallery_item_video).setVisibility(View.VISIBLE);
            Glide.with(ApplicationImpl.instance)
                    .load(pathPre + info.getUri())
                    .placeholder(R.drawable.ic_file_video_default)
                    .into((ImageView) helper.getView(R.id.iv_game));
        }else {
            // INVISIBLE rather than GONE keeps the marker's space in the cell.
            helper.getView(R.id.gallery_item_video).setVisibility(View.INVISIBLE);
            Glide.with(ApplicationImpl.instance)
                    .load(pathPre + info.getUri())
                    .placeholder(R.drawable.ic_file_picture_default)
                    .into((ImageView) helper.getView(R.id.iv_game));
        }

        // Sends taps on the thumbnail to the adapter's child-click listener, which GalleryAdapter
        // sets to a GalleryItemClickListener.
        helper.addOnClickListener(R.id.iv_game);
    }

}
