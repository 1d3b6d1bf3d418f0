/*
 * Holds a final reference to the gallery activity and nothing else.
 */
package app.callbacks;

import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;

public final class GalleryRef {
    public final GalleryHorizontalActivity activity;

    public GalleryRef(GalleryHorizontalActivity activity) {
        this.activity = activity;
    }
}
