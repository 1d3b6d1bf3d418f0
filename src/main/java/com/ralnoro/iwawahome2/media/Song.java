package com.ralnoro.iwawahome2.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.io.InputStream;

/**
 * A MediaStore audio file. Callers read PROJECTION and PATH_PROJECTION rows by position: the file
 * path is column 1 of both, and the album id column 5 of PROJECTION.
 */
public class Song extends Media {

    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID};

    public static final String[] PATH_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA};

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public long albumId = -1;

    private Bitmap cover;
    private boolean coverLoaded;

    public Song(int type) {
        super(type);
    }

    /**
     * The album art of the song, decoded once and then kept; null when the album has none.
     */
    public Bitmap getCover(Context context) {
        if (!coverLoaded) {
            coverLoaded = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cover = context.getContentResolver().loadThumbnail(getUri(), new Size(256, 256),
                            null);
                } else if (albumId != -1) {
                    InputStream in = context.getContentResolver().openInputStream(
                            ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
                    cover = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                cover = null;
            }
        }
        return cover;
    }

    public void readFrom(Cursor cursor) {
        read(cursor);
        int col = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        if (col >= 0) {
            albumId = cursor.getLong(col);
        }
    }
}
