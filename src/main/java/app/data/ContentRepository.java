/*
 * Reads and writes media buckets and websites in SQLite tables through DatabaseQueries and a
 * DatabaseHelper, and keeps each item's per-kid status in a companion store held in kidStore.
 * Loading reads every row of the media or websites table, turns each row into a bean, and then
 * runs one link-table query per row to attach a kid_id to status map. Saving goes through saveAll,
 * which finds each item by a natural key (path for media, name and url for websites), updates the
 * matching row or inserts a new one, and passes the item's kid map to the companion store. The
 * insert and update methods catch their own exceptions and report failure as "-1" or false.
 * notifyListeners uses backend as a list of StateHolder objects instead.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.WebsiteObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import util.logging.StateHolder;

/**
 * The constructor used decides what mode, kidStore and backend hold. Mode 0 gets a DatabaseHelper
 * and a KidMediaStore. Mode 2 gets a ThreadLocal and a StateHolder list. ContentRepository(int)
 * leaves both fields null. Each method casts these fields to the type
 * it needs, so calling a method meant for another mode throws ClassCastException.
 */
public final class ContentRepository {

    /**
     * Chooses the branch in saveAll: 0 saves media, and any other value saves websites. The
     * constructor sets it once.
     */
    public final int mode;
    /**
     * The media methods read this as a KidMediaStore and the website methods read it as a
     * KidWebsiteStore; each casts without a check, so it must already hold the type the called
     * method expects.
     */
    public Object kidStore;

    /**
     * Every database method reads this as a DatabaseHelper, while notifyListeners reads it as an
     * ArrayList of StateHolder.
     */
    public Object backend;

    /**
     * Maps each bean field to its column. The same map feeds insertMedia, insertMediaInto and
     * updateMedia, so _id is taken from the bean in all three.
     */
    public static ContentValues mediaToValues(MediaBucket mediaBucket) {
        ContentValues values = new ContentValues();
        values.put("_id", mediaBucket.getId());
        values.put("bucket_id", mediaBucket.getBucketId());
        values.put("bucket_display_name", mediaBucket.getBucketDisplayName());
        values.put("bucket_original_name", mediaBucket.getBucketOriginalName());
        values.put("path", mediaBucket.getPath());
        values.put("path_type", mediaBucket.getPathType());
        return values;
    }

    /**
     * Column mapping for websites. It feeds insertWebsite and updateWebsite, so the bean's id is
     * written as _id in both.
     */
    public static ContentValues websiteToValues(WebsiteObject websiteObject) {
        ContentValues values = new ContentValues();
        values.put("_id", websiteObject.getId());
        values.put("name", websiteObject.getName());
        values.put("url", websiteObject.getUrl());
        values.put("thumbnail", websiteObject.getThumbnail());
        values.put("favicon", websiteObject.getFacicon());
        values.put("remote_id", websiteObject.getRemoteId());
        return values;
    }

    /**
     * Reverses websiteToValues. A null input gives null, and getAsString turns any stored
     * non-string value into its string form, so ids come back as text.
     */
    public static WebsiteObject valuesToWebsite(ContentValues values) {
        WebsiteObject websiteObject = null;
        if (values != null) {
            websiteObject = new WebsiteObject();
            websiteObject.setId(values.getAsString("_id"));
            websiteObject.setName(values.getAsString("name"));
            websiteObject.setUrl(values.getAsString("url"));
            websiteObject.setThumbnail(values.getAsString("thumbnail"));
            websiteObject.setFacicon(values.getAsString("favicon"));
            websiteObject.setRemoteId(values.getAsString("remote_id"));
        }
        return websiteObject;
    }

    /**
     * Returns null when queryValuesList gives null. Otherwise it returns one bucket per media row,
     * in query order. Requires backend to be a DatabaseHelper and kidStore to be a KidMediaStore.
     */
    public ArrayList<MediaBucket> getMedia() {
        ArrayList<MediaBucket> mediaBucketList = null;
        final DatabaseHelper dbHelper = (DatabaseHelper) this.backend;
        ArrayList<ContentValues> contentValuesList = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "media", null, null, null, null);
        if (contentValuesList != null) {
            mediaBucketList = new ArrayList<MediaBucket>();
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
                    // The count is not read from the row, so every loaded bucket starts at 0.
                    mediaBucket.setMediaCount(0);
                }
                mediaBucketList.add(mediaBucket);
                // Runs one extra query per bucket for the kid_media rows whose media_id equals
                // this bucket's _id. The query goes through the kid store's own helper, not
                // through backend.
                final String mediaId = mediaBucket.getId();
                final String selection = "media_id = ?";
                final String[] selectionArgs = {mediaId};
                final KidMediaStore store = (KidMediaStore) this.kidStore;
                final DatabaseHelper kidMediaStoreDbHelper = store.dbHelper;
                final SQLiteDatabase readableDatabase = kidMediaStoreDbHelper.getReadableDatabase();
                final String[] columns = {"kid_id", "status"};
                final ArrayList<ContentValues> kidsList = DatabaseQueries.queryValuesList(readableDatabase, "kid_media", selection, null, columns, selectionArgs);
                final HashMap<String, String> authKids = new HashMap<String, String>();
                if (kidsList != null) {
                    for (final ContentValues values : kidsList) {
                        final String kidId = values.getAsString("kid_id");
                        final String status = values.getAsString("status");
                        // A repeated kid_id keeps the status of the last row returned. For
                        // example, rows (k1, X) then (k1, Y) give {k1=Y}.
                        authKids.put(kidId, status);
                    }
                }
                // Set even when no link rows exist, so each loaded bucket carries an empty map,
                // not null.
                mediaBucket.setAuthKids(authKids);
            }
        }
        return mediaBucketList;
    }

    /**
     * Finds the _id of the websites row whose name and url both match, with both passed as bound
     * parameters. saveAll treats a null result as meaning no such row exists.
     */
    public String findWebsiteId(String name, String url) {
        final DatabaseHelper dbHelper = (DatabaseHelper) this.backend;
        final String idColumn = "_id";
        final String selection = "name = ? AND url = ?";
        final String[] columns = {idColumn};
        final String[] selectionArgs = {name, url};
        return DatabaseQueries.queryString(dbHelper.getReadableDatabase(), "websites", idColumn, selection, columns, selectionArgs);
    }

    /**
     * With withKids false, only the websites table is read and authKids is left as the bean's
     * default. With true, one kid_websites query per site fills the map, which needs kidStore to
     * be a KidWebsiteStore.
     */
    public ArrayList<WebsiteObject> getWebsites(boolean withKids) {
        ArrayList<WebsiteObject> websiteObjectList = null;
        final DatabaseHelper dbHelper = (DatabaseHelper) this.backend;
        ArrayList<ContentValues> contentValuesList = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "websites", null, null, null, null);
        if (contentValuesList != null) {
            websiteObjectList = new ArrayList<WebsiteObject>();
            for (ContentValues contentValues : contentValuesList) {
                WebsiteObject websiteObject = ContentRepository.valuesToWebsite(contentValues);
                websiteObjectList.add(websiteObject);
                if (withKids) {
                    final String webId = websiteObject.getId();
                    final String selection = "web_id = ?";
                    final String[] selectionArgs = {webId};
                    final KidWebsiteStore store = (KidWebsiteStore) this.kidStore;
                    final DatabaseHelper kidWebsiteDbHelper = store.dbHelper;
                    final SQLiteDatabase readableDatabase = kidWebsiteDbHelper.getReadableDatabase();
                    final String[] columns = {"kid_id", "status"};
                    final ArrayList<ContentValues> kidsList = DatabaseQueries.queryValuesList(readableDatabase, "kid_websites", selection, null, columns, selectionArgs);
                    final HashMap<String, String> authKids = new HashMap<String, String>();
                    if (kidsList != null) {
                        for (final ContentValues values : kidsList) {
                            final String kidId = values.getAsString("kid_id");
                            final String status = values.getAsString("status");
                            authKids.put(kidId, status);
                        }
                    }
                    websiteObject.setAuthKids(authKids);
                }
            }
        }
        return websiteObjectList;
    }

    /**
     * Inserts one bucket into media and returns the new row id as text, or "-1" if the insert
     * fails or anything throws. For example, if insert returns 42 and the kid map has two entries,
     * both kid rows are saved under media id "42" and "42" is returned.
     */
    public String insertMedia(MediaBucket item) {
        final SQLiteDatabase db = ((DatabaseHelper) this.backend).getWritableDatabase();
        String mediaId = String.valueOf(-1);
        db.beginTransaction();
        try {
            final ContentValues values = ContentRepository.mediaToValues(item);
            final long rowId = db.insert("media", null, values);
            mediaId = String.valueOf(rowId);
            // Kid rows are written only after the media row exists and only for a non-empty map. A
            // null map throws; the catch turns the result into "-1" and leaves the transaction
            // unmarked.
            if (rowId != -1) {
                HashMap<String, String> authKids = item.getAuthKids();
                if (authKids.size() > 0) {
                    KidMediaStore store = (KidMediaStore) this.kidStore;
                    store.saveKidMedia(mediaId, authKids);
                }
            }
            // Reached only when nothing above threw. If it is skipped, endTransaction rolls back
            // the media insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            mediaId = String.valueOf(-1);
        } finally {
            db.endTransaction();
        }
        return mediaId;
    }

    /**
     * Follows the same steps as insertMedia, but the transaction and the insert run on the
     * database the caller passes in. The kid rows still go through the KidMediaStore's helper.
     */
    public String insertMediaInto(MediaBucket item, SQLiteDatabase db) {
        String mediaId = String.valueOf(-1);
        db.beginTransaction();
        try {
            final ContentValues values = ContentRepository.mediaToValues(item);
            final long rowId = db.insert("media", null, values);
            mediaId = String.valueOf(rowId);
            if (rowId != -1) {
                HashMap<String, String> authKids = item.getAuthKids();
                if (authKids.size() > 0) {
                    KidMediaStore store = (KidMediaStore) this.kidStore;
                    store.saveKidMedia(mediaId, authKids);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            mediaId = String.valueOf(-1);
        } finally {
            db.endTransaction();
        }
        return mediaId;
    }

    /**
     * Website counterpart of insertMedia. It returns the new row id as text or "-1", and writes
     * kid rows through kidStore, which must be a KidWebsiteStore here.
     */
    public String insertWebsite(WebsiteObject item) {
        final SQLiteDatabase db = ((DatabaseHelper) this.backend).getWritableDatabase();
        String websiteId = String.valueOf(-1);
        db.beginTransaction();
        try {
            ContentValues values = ContentRepository.websiteToValues(item);
            long rowId = db.insert("websites", null, values);
            websiteId = String.valueOf(rowId);
            if (rowId != -1) {
                HashMap<String, String> authKids = item.getAuthKids();
                if (authKids.size() > 0) {
                    KidWebsiteStore store = (KidWebsiteStore) this.kidStore;
                    store.saveKidWebsites(websiteId, authKids);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            websiteId = String.valueOf(-1);
        } finally {
            db.endTransaction();
        }
        return websiteId;
    }

    /**
     * Upserts every item in list and returns their ids in list order, or an empty list if any item
     * fails. The elements must be MediaBucket for mode 0 and WebsiteObject otherwise. For example,
     * paths /a (already stored as id 7) and /b (new, inserted as 12) return ["7", "12"].
     */
    public ArrayList<String> saveAll(ArrayList list) {
        switch (this.mode) {
            case 0:
                final ArrayList<String> mediaIdList = new ArrayList<String>();
                final SQLiteDatabase db = ((DatabaseHelper) this.backend).getWritableDatabase();
                db.beginTransaction();
                try {
                    final ArrayList<MediaBucket> mediaBucketList = (ArrayList<MediaBucket>) list;
                    for (final MediaBucket mediaBucket : mediaBucketList) {
                        final String path = mediaBucket.getPath();
                        final String idColumn = "_id";
                        final String selection = "path = ?";
                        final String[] columns = {idColumn};
                        final String[] selectionArgs = {path};
                        // Media are matched by path alone, so two buckets with the same path
                        // resolve to one row.
                        String mediaId = DatabaseQueries.queryString(((DatabaseHelper) this.backend).getReadableDatabase(), "media", idColumn, selection, columns, selectionArgs);
                        if (mediaId == null) {
                            // A new path goes through insertMedia, which begins its own
                            // transaction on backend's writable database while this one is open.
                            mediaId = this.insertMedia(mediaBucket);
                            if (String.valueOf(-1).equals(mediaId)) {
                                throw new IllegalStateException("media item not saved");
                            }
                        } else {
                            mediaBucket.setId(mediaId);
                            this.updateMedia(mediaBucket);
                        }
                        // For an existing row, the id added is the one found by path, and the
                        // bucket takes that id so that updateMedia targets that row.
                        mediaIdList.add(mediaId);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Any exception in the loop empties the returned list, such as a
                    // ClassCastException from an item of the wrong type, or the one thrown when
                    // an insert fails.
                    mediaIdList.clear();
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                return mediaIdList;
            default:
                // The cast is unchecked, so a wrong element type fails only when the loop reads
                // that element. That happens inside the try, where the catch empties the list.
                final ArrayList<WebsiteObject> websites = (ArrayList<WebsiteObject>) list;
                final ArrayList<String> websiteIdList = new ArrayList<String>();
                final SQLiteDatabase db2 = ((DatabaseHelper) this.backend).getWritableDatabase();
                db2.beginTransaction();
                try {
                    for (final WebsiteObject websiteObject : websites) {
                        final String name = websiteObject.getName();
                        final String url = websiteObject.getUrl();
                        // Websites are matched on name and url together, so a known url under a
                        // new name becomes a new row.
                        String websiteId = this.findWebsiteId(name, url);
                        if (websiteId == null) {
                            websiteId = this.insertWebsite(websiteObject);
                            if (String.valueOf(-1).equals(websiteId)) {
                                throw new IllegalStateException("website item not saved");
                            }
                        } else {
                            websiteObject.setId(websiteId);
                            this.updateWebsite(websiteObject);
                        }
                        websiteIdList.add(websiteId);
                    }
                    db2.setTransactionSuccessful();
                } catch (Exception e2) {
                    // As in the media branch, one failure discards every id collected so far.
                    websiteIdList.clear();
                    e2.printStackTrace();
                } finally {
                    db2.endTransaction();
                }
                return websiteIdList;
        }
    }

    /**
     * Resets each StateHolder in backend whose isReady is true and leaves the others alone. The
     * method is synchronized, so calls to it on one instance run one at a time. Requires backend
     * to hold the list set by the no-argument constructor.
     */
    public synchronized void notifyListeners(final String panelId, final String event) {
        @SuppressWarnings("unchecked") final ArrayList<StateHolder> listeners = (ArrayList<StateHolder>) this.backend;
        final Iterator<StateHolder> iterator = listeners.iterator();
        // Loops until the iterator is exhausted, then returns. An empty list returns at once.
        while (true) {
            if (iterator.hasNext()) {
                final StateHolder holder = iterator.next();
                if (holder.isReady()) {
                    holder.reset();
                }
            } else {
                return;
            }
        }
    }

    /**
     * Overwrites every mapped column of the media row whose _id equals the bucket's id, then saves
     * the kid map. Returns false only if something throws. The count from update is not checked,
     * so an id that matches no row still gives true.
     */
    public boolean updateMedia(MediaBucket mediaBucket) {
        try {
            final DatabaseHelper dbHelper = (DatabaseHelper) this.backend;
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ContentValues values = ContentRepository.mediaToValues(mediaBucket);
            final String mediaId = mediaBucket.getId();
            final String whereClause = "_id = ?";
            final String[] whereArgs = {mediaId};
            db.update("media", values, whereClause, whereArgs);

            HashMap<String, String> authKids = mediaBucket.getAuthKids();
            // An empty map leaves kid_media untouched. A non-empty map writes rows only for the
            // kids it names, and kids left out keep their existing rows.
            if (authKids.size() > 0) {
                KidMediaStore kidMediaStore = (KidMediaStore) this.kidStore;
                kidMediaStore.saveKidMedia(mediaId, authKids);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Website counterpart of updateMedia, with the same rule for the result. The kid map goes to
     * kidStore as a KidWebsiteStore.
     */
    public boolean updateWebsite(WebsiteObject websiteObject) {
        boolean isSuccess = false;
        try {
            final DatabaseHelper dbHelper = (DatabaseHelper) this.backend;
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ContentValues values = ContentRepository.websiteToValues(websiteObject);
            final String id = websiteObject.getId();
            final String whereClause = "_id = ?";
            final String[] whereArgs = {id};
            db.update("websites", values, whereClause, whereArgs);

            HashMap<String, String> authKids = websiteObject.getAuthKids();
            if (authKids.size() > 0) {
                KidWebsiteStore kidWebsiteStore = (KidWebsiteStore) this.kidStore;
                kidWebsiteStore.saveKidWebsites(id, authKids);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Until the fields are assigned, the database methods fail at their first use of backend.
     */
    public ContentRepository(int mode) {
        this.mode = mode;
    }

    /**
     * backend starts as an empty list, so notifyListeners does nothing until holders are added.
     */
    public ContentRepository() {
        this.mode = 2;
        kidStore = new ThreadLocal<Object>();
        backend = new ArrayList<StateHolder>();
    }

    /**
     * The repository and its KidMediaStore share this one helper, so media rows and kid_media rows
     * go through the same DatabaseHelper.
     */
    public ContentRepository(final DatabaseHelper dbHelper) {
        this.mode = 0;
        backend = dbHelper;
        kidStore = new KidMediaStore(dbHelper);
    }
}
