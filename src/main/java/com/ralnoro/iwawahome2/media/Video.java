package com.ralnoro.iwawahome2.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.Size;

/**
 * A MediaStore video. PROJECTION is what video queries select; callers
 * read the file path by position, so DATA must stay column 1. duration is in milliseconds. Bit 2
 * of flags marks a video that has no thumbnail.
 */
public class Video extends Media implements Parcelable {

    public static final Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    /**
     * Shared by the video screens; created on first use.
     */
    public static ThumbnailCache thumbnailCache;

    public long duration;
    public int flags;

    public Video(int type) {
        super(type);
    }

    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    private Video(Parcel in) {
        super(in.readInt());
        id = in.readLong();
        path = in.readString();
        title = in.readString();
        name = in.readString();
        dateAdded = in.readLong();
        duration = in.readLong();
        flags = in.readInt();
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromCursor(Cursor cursor) {
        read(cursor);
        int col = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        if (col >= 0) {
            duration = cursor.getLong(col);
        }
    }

    /**
     * Must stay in the same field order as the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeLong(dateAdded);
        dest.writeLong(duration);
        dest.writeInt(this.flags);
    }

    /**
     * Video thumbnails by video id, loaded from MediaStore on a miss. get returns null when the
     * video has no thumbnail; a null is not cached, so a later get tries again.
     */
    public static final class ThumbnailCache extends LruCache<Long, Bitmap> {

        private final Context context;

        public ThumbnailCache(Context context) {
            super(64);
            this.context = context;
        }

        @Override
        protected Bitmap create(Long id) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return context.getContentResolver().loadThumbnail(
                            ContentUris.withAppendedId(contentUri, id), new Size(512, 384), null);
                }
                return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
