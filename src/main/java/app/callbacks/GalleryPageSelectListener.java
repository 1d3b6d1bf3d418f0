package app.callbacks;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

import android.view.View;
import android.widget.AdapterView;

public final class GalleryPageSelectListener implements AdapterView.OnItemClickListener {
    public final GalleryHorizontalActivity activity;

    public GalleryPageSelectListener(GalleryHorizontalActivity act) {
        this.activity = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryHorizontalActivity act = this.activity;
        act.selectedPosition = position;
        // 0 is View.VISIBLE.
        act.viewPager.setVisibility(0);
        act.viewPager.setCurrentItem(position);
        act.nameText.setText(act.galleryInfos.get(position).getName());
    }
}
