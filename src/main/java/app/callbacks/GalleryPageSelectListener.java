/*
 * Handles a click on a gallery list entry by recording the position, showing the pager, moving it
 * to that page and displaying the entry's name, which must be non-null.
 */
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
        activity.selectedPosition = position;
        activity.viewPager.setVisibility(View.VISIBLE);
        activity.viewPager.setCurrentItem(position);
        activity.nameText.setText(activity.galleryInfos.get(position).getName());
    }
}
