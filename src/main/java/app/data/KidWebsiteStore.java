/*
 * Stores and reads per-kid status for websites through one DatabaseHelper. saveKidWebsites writes
 * one kid_websites row per kid for a given site inside a transaction. loadKidWebsites filters
 * kid_websites_view by kid and status and builds WebsiteObject beans from its columns. Status is
 * upper-cased with Locale.US on both sides, so the case of the caller's status does not matter.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.WebsiteObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides functions for operating Kid's Websites by sqlite database
 */
public final class KidWebsiteStore {
    public final DatabaseHelper dbHelper;

    public KidWebsiteStore(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns null, not an empty list, when nothing matches. A null status throws on toUpperCase.
     */
    public ArrayList<WebsiteObject> loadKidWebsites(String kidId, String status) {
        ArrayList<WebsiteObject> websiteList = null;
        String selection = "kid_id = ? AND status = ?";
        String[] selectionArgs = {kidId, status.toUpperCase(Locale.US)};
        ArrayList<ContentValues> contentValuesList = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "kid_websites_view", selection, null, null, selectionArgs);
        if (contentValuesList != null && contentValuesList.size() > 0) {
            websiteList = new ArrayList<>();
            for (ContentValues contentValues : contentValuesList) {
                WebsiteObject websiteObject = null;
                if (contentValues != null) {
                    websiteObject = new WebsiteObject();
                    websiteObject.setId(contentValues.getAsString("_id"));
                    websiteObject.setName(contentValues.getAsString("name"));
                    websiteObject.setUrl(contentValues.getAsString("url"));
                    websiteObject.setThumbnail(contentValues.getAsString("thumbnail"));
                    websiteObject.setFacicon(contentValues.getAsString("favicon"));
                    websiteObject.setRemoteId(contentValues.getAsString("remote_id"));
                }
                // A null row adds a null entry, which keeps the list size equal to the row count.
                websiteList.add(websiteObject);
            }
        }
        return websiteList;
    }

    /**
     * Each map entry is a kid id and its status. A failing insert is printed and skipped, and the
     * transaction is still committed, so the remaining kids are still saved.
     */
    public void saveKidWebsites(String webId, HashMap<String, String> authKids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : authKids.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    insertKidWebsite(key, webId, value);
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

    /**
     * With CONFLICT_REPLACE, a row that
     * breaks a unique or primary key constraint is replaced, so saving a kid again overwrites its
     * status.
     */
    public void insertKidWebsite(String kidId, String webId, String status) {
        final ContentValues values = new ContentValues();
        values.put("kid_id", kidId);
        values.put("web_id", webId);
        // Upper-casing here matches the upper-cased status that loadKidWebsites queries with.
        values.put("status", status.toUpperCase(Locale.US));
        dbHelper.getWritableDatabase().insertWithOnConflict("kid_websites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
