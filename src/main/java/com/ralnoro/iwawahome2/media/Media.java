package com.ralnoro.iwawahome2.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One MediaStore row. type is a media type bit: 1 audio, 2 image, 4 video. id is the row's _id,
 * or -1 while unknown, in which case getUri falls back to the file path.
 */
public class Media {

    public final int type;
    public long id = -1;
    public String path;
    public String title;
    public String name;
    public long dateAdded;

    public Media(int type) {
        this.type = type;
    }

    /**
     * The content URI of the row in its MediaStore table, for example
     * content://media/external/video/media/12 for video 12.
     */
    public Uri getUri() {
        if (id == -1) {
            return path == null ? null : Uri.fromFile(new File(path));
        }
        Uri table;
        if (type == 1) {
            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type == 4) {
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(table, id);
    }

    /**
     * Reads the columns every media projection shares from the cursor's current row. A column
     * the cursor lacks leaves its field unchanged.
     */
    protected void read(Cursor cursor) {
        int col = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        if (col >= 0) {
            id = cursor.getLong(col);
        }
        col = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (col >= 0) {
            path = cursor.getString(col);
        }
        col = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
        if (col >= 0) {
            title = cursor.getString(col);
        }
        col = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        if (col >= 0) {
            name = cursor.getString(col);
        }
        col = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        if (col >= 0) {
            dateAdded = cursor.getLong(col);
        }
    }
}
