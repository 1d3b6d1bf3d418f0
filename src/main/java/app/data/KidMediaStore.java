/*
 * Stores and reads per-kid status for media buckets through one DatabaseHelper. Writes add kid_id,
 * media_id and upper-cased status rows to kid_media. Reads filter kid_media_view by kid and status
 * and build MediaBucket beans from its columns. Both sides upper-case the status with Locale.US,
 * so callers may pass any case.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.MediaBucket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides functions for operating Kid's media data by sqlite database
 */
public final class KidMediaStore {
    public final DatabaseHelper dbHelper;

    public KidMediaStore(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Passes the same arguments straight to getBuckets.
     */
    public ArrayList<MediaBucket> getMediaBuckets(String kidId, String status) {
        return getBuckets(kidId, status);
    }

    /**
     * Returns null, not an empty list, when nothing matches. A null status throws on toUpperCase.
     * A null row adds a null entry, so the list size equals the row count.
     */
    public ArrayList<MediaBucket> getBuckets(String kidId, String status) {
        ArrayList<MediaBucket> mediaList = null;
        String selection = "kid_id = ? AND status = ?";
        String[] selectionArgs = {kidId, status.toUpperCase(Locale.US)};
        ArrayList<ContentValues> contentValuesList = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "kid_media_view", selection, null, null, selectionArgs);
        if (contentValuesList != null && contentValuesList.size() > 0) {
            mediaList = new ArrayList<>();
            for (ContentValues contentValues : contentValuesList) {
                MediaBucket mediaBucket = null;
                if (contentValues != null) {
                    mediaBucket = new MediaBucket();
                    mediaBucket.setId(contentValues.getAsString("_id"));
                    mediaBucket.setBucketId(contentValues.getAsString("bucket_id"));
                    mediaBucket.setBucketDisplayName(contentValues.getAsString("bucket_display_name"));
                    mediaBucket.setBucketOriginalName(contentValues.getAsString("bucket_original_name"));
                    mediaBucket.setPath(contentValues.getAsString("path"));
                    mediaBucket.setPathType(contentValues.getAsString("path_type"));
                    mediaBucket.setMediaCount(0);
                }
                mediaList.add(mediaBucket);
            }
        }
        return mediaList;
    }

    /**
     * Each map entry is a kid id and its status. A failing insert is printed and skipped, and the
     * transaction is still marked successful, so the other kids' rows are kept.
     */
    public void saveKidMedia(String mediaId, HashMap<String, String> authKids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : authKids.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    insertKidMedia(key, mediaId, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void insertKidMedia(String kidId, String mediaId, String status) {
        final ContentValues values = new ContentValues();
        values.put("kid_id", kidId);
        values.put("media_id", mediaId);
        values.put("status", status.toUpperCase(Locale.US));
        // With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint replaces the
        // old row instead of failing the insert.
        dbHelper.getWritableDatabase().insertWithOnConflict("kid_media", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
