/*
 * Records each list selection on the gallery activity and keeps the selected row in view,
 * scrolling to it or requesting a fresh layout.
 */
package app.callbacks;

import android.graphics.Rect;
import android.view.View;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

import android.widget.AdapterView;

public final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final GalleryHorizontalActivity activity;

    public GalleryItemSelectedListener(GalleryHorizontalActivity act) {
        this.activity = act;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedPosition = position;
        if (view != null) {
            // The rectangle is in the child's own coordinates and covers all of it; true asks for
            // an immediate, unanimated scroll.
            activity.listView.requestChildRectangleOnScreen(view, new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            return;
        }
        activity.listView.requestLayout();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
