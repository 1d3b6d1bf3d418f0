package app.callbacks;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

import it.sephiroth.android.library.widget.AdapterView;

public final class GalleryPageSelectListener implements AdapterView.c_2 {
    public final GalleryHorizontalActivity activity;

    public GalleryPageSelectListener(GalleryHorizontalActivity act) {
        this.activity = act;
    }

    @Override
    public final void a(int position) {
        GalleryHorizontalActivity act = this.activity;
        act.selectedPosition = position;
        // 0 is View.VISIBLE.
        act.pager.setVisibility(0);
        act.pager.setCurrentItem(position);
        act.nameText.setText(act.galleryItems.get(position).getName());
    }
}
