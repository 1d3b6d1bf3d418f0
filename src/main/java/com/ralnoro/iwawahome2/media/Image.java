package com.ralnoro.iwawahome2.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A MediaStore image. PROJECTION is what image queries select.
 */
public class Image extends Media {

    public static final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    public Image(int type) {
        super(type);
    }

    public void loadFromCursor(Cursor cursor) {
        read(cursor);
    }
}
