/*
 * Answers the number login panel on the gallery folder screen: a tap on add opens the gallery add
 * screen, and dismissing does nothing.
 */
package app.callbacks;

import android.content.Intent;

import com.ralnoro.iwawahome2.apps.gallery.GalleryAddActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;

/**
 * Number login callback for GalleryFolderActivity that opens GalleryAddActivity.
 */
public final class FolderAddCallback implements NumberLoginLayout.NumberLoginListener {

    public final GalleryFolderActivity activity;

    public FolderAddCallback(GalleryFolderActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismissing the panel leaves the folder screen as it is.
     */
    @Override // com.ralnoro.iwawahome2.ui.NumberLoginLayout.NumberLoginListener
    public final void onDismiss() {
    }

    @Override // com.ralnoro.iwawahome2.ui.NumberLoginLayout.NumberLoginListener
    public final void onAddClicked() {
        // The folder screen is not finished and stays below the new screen in the back stack.
        activity.startActivity(new Intent(activity, GalleryAddActivity.class));
    }
}
