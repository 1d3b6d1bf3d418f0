package app.callbacks;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

public final class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
    public final GalleryHorizontalActivity activity;

    public GalleryPageChangeListener(GalleryHorizontalActivity act) {
        this.activity = act;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.selectedPosition = position;
        activity.listView.setSelection(position);
        // The size check covers an empty gallery, but position must still be below the size. Null items
        // leave the label unchanged.
        if (activity.galleryInfos.size() > 0 && activity.galleryInfos.get(position) != null) {
            activity.nameText.setText(activity.galleryInfos.get(position).getName());
        }
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
