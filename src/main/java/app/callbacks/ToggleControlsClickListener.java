package app.callbacks;

import android.view.View;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

/**
 * Registered as click listener on the root layout inside instantiateItem.
 * Toggles visibility of the controls view and updates the title text.
 */
public final class ToggleControlsClickListener implements View.OnClickListener {

    public final GalleryPagerAdapter adapter;

    public ToggleControlsClickListener(GalleryPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GalleryHorizontalActivity activity = (GalleryHorizontalActivity) adapter.hostRef.value;
        // Only the control panel's state is checked, and the info panel is forced to match it, so
        // both end up shown or hidden together.
        if (activity.controlPanel.getVisibility() == View.VISIBLE) {
            activity.controlPanel.setVisibility(View.INVISIBLE);
            activity.infoPanel.setVisibility(View.INVISIBLE);
        } else {
            activity.controlPanel.setVisibility(View.VISIBLE);
            activity.infoPanel.setVisibility(View.VISIBLE);
            // The title is refreshed only when the panels are shown, and it is read from
            // currentPosition at that moment.
            activity.titleText.setText(activity.galleryInfos.get(activity.currentPosition).getName());
        }
    }
}
