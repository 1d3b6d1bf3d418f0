/*
 * Supplies the pages of the horizontal gallery viewer: each page shows one GalleryInfo as a full
 * image loaded with Glide, with a play icon over videos. Page views are built once per position
 * and kept in viewCache, so destroyItem only detaches a view and instantiateItem reattaches the
 * cached one. The fields are public and no constructor sets them, so they must be filled before
 * the pager uses the adapter. The two click listeners read hostRef and activityRef.
 */
package app.callbacks;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.beans.GalleryInfo;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;

import java.util.ArrayList;

/**
 * Gallery-pager adapter that creates per-page views for the horizontal gallery viewer.
 */
public final class GalleryPagerAdapter<T> extends PagerAdapter {

    public ArrayList<GalleryInfo> items;
    public SparseArray<View> viewCache;
    public GalleryHorizontalActivity activity;
    public MultiCallback hostRef;
    public GalleryRef activityRef;

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The view stays in viewCache, so it is reused if this page is instantiated again.
        viewGroup.removeView(this.viewCache.get(i));
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        View view = (View) obj;
        int i = this.activity.currentPosition;
        // On notifyDataSetChanged the pager destroys and re-instantiates the page at currentPosition. When currentPosition is 0 or
        // 1, it does this for every page.
        return i == ((Integer) view.getTag()).intValue() ? POSITION_NONE : (i == 0 || i == 1) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        View itemView = this.viewCache.get(i);
        if (itemView == null) {
            int pageLayout = R.layout.gallery_gallery_page_item;
            itemView = View.inflate(this.activity, pageLayout, null);
            View itemLayout = itemView.findViewById(R.id.gallery_item_layout);
            ImageView itemImage = itemView.findViewById(R.id.gallery_item_img);
            ImageView videoIcon = itemView.findViewById(R.id.gallery_item_video);
            itemLayout.setBackgroundResource(android.R.color.black);
            GalleryInfo galleryInfo = this.items.get(i);
            String uriPrefix = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : "file://";
            if (galleryInfo.getIsVideo()) {
                videoIcon.setVisibility(View.VISIBLE);
                videoIcon.setImageResource(R.drawable.ic_gallery_bofang1);
                Glide.with(ApplicationImpl.instance).load(galleryInfo.getUri())
                        .placeholder(R.drawable.ic_file_video_default).into(itemImage);
            } else {
                videoIcon.setVisibility(View.INVISIBLE);
                Glide.with(ApplicationImpl.instance).load(uriPrefix + galleryInfo.getUri()).into(itemImage);
            }
            videoIcon.setOnClickListener(new VideoIconClickListener(this));
            itemLayout.setOnClickListener(new ToggleControlsClickListener(this));
            this.viewCache.put(i, itemView);
        }
        // The tag is reset on every call, so getItemPosition compares against the position the
        // view was last added for.
        itemView.setTag(Integer.valueOf(i));
        viewGroup.addView(itemView);
        return itemView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key object.
        return view == obj;
    }
}
