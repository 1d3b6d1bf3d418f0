package app.callbacks;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

public final class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
    public final GalleryHorizontalActivity activity;

    public GalleryPageChangeListener(GalleryHorizontalActivity act) {
        this.activity = act;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
        GalleryHorizontalActivity act = this.activity;
        act.selectedPosition = i;
        act.listView.setSelection(i);
        // The size check covers an empty gallery, but i must still be below the size. Null items
        // leave the label unchanged.
        if (act.galleryInfos.size() > 0 && act.galleryInfos.get(i) != null) {
            act.nameText.setText(act.galleryInfos.get(i).getName());
        }
    }

    @Override
    public final void onPageSelected(int i) {
    }
}
