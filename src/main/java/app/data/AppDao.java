/*
 * Maps rows of the apps table to AppObject beans and back, and writes apps together with per-kid
 * status rows in kid_apps. Reads build each bean with toAppObject, then attach a kid_id-to-status
 * map queried through kidAppDao's own helper. Writes turn a bean into columns with
 * toContentValues, upsert with CONFLICT_REPLACE, and then pass authKids to kidAppDao or write
 * kid_apps directly. Both public fields must be set before any instance method runs. Most writers
 * open a transaction on dbHelper's writable database and print any exceptions they catch.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppDao {

    /**
     * getAllApps reads kid_apps through this object's own dbHelper, and the writers use it to
     * record per-kid status or drag-app rows.
     */
    public KidAppDao kidAppDao;
    public DatabaseHelper dbHelper;

    /**
     * Returns null for null input; otherwise copies the six apps columns. is_native is read with
     * getAsBoolean, so a TRUE or FALSE text value becomes a boolean.
     */
    public static AppObject toAppObject(ContentValues values) {
        AppObject app = null;
        if (values != null) {
            app = new AppObject();
            app.setEntry(values.getAsString("entry"));
            app.setName(values.getAsString("name"));
            app.setIcon(values.getAsString("icon"));
            app.setIsNative(values.getAsBoolean("is_native"));
            app.setCategory(values.getAsString("category"));
            app.setDescription(values.getAsString("description"));
        }
        return app;
    }

    /**
     * 获取系统中所有的应用
     */
    public final ArrayList getAllApps() {
        ArrayList apps;
        ArrayList list = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "apps", null, null, null, null);
        // A null query result is passed on as a null return instead of an empty list.
        if (list == null) {
            apps = null;
        } else {
            apps = new ArrayList();
            Iterator iterator;
            for (iterator = list.iterator(); iterator.hasNext(); ) {
                ContentValues values = (ContentValues) iterator.next();
                AppObject appObj = toAppObject(values);
                apps.add(appObj);
                String[] selectionArgs = {appObj.getEntry()};
                String[] columns = {"kid_id", "status"};
                // Each app costs one more kid_apps query, selecting rows whose app_entry equals
                // its entry, so N apps take N+1 queries in all.
                ArrayList kidRows = DatabaseQueries.queryValuesList(kidAppDao.dbHelper.getReadableDatabase(), "kid_apps", "app_entry = ?", null, columns, selectionArgs);
                HashMap authKids = new HashMap();
                if (kidRows != null) {
                    for (Iterator kidIterator = kidRows.iterator(); kidIterator.hasNext(); ) {
                        ContentValues kidRow = (ContentValues) kidIterator.next();
                        // The map is keyed by kid_id, so if two rows hold the same kid for this
                        // app, the later one in query order wins. An app with no rows gets an
                        // empty map, never null.
                        authKids.put(kidRow.getAsString("kid_id"), kidRow.getAsString("status"));
                    }
                }
                appObj.setAuthKids(authKids);
            }
        }
        return apps;
    }

    /**
     * 保存APP
     */
    public final void saveApp(AppObject app) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // This is checked before beginTransaction. It is true when a caller such as saveAppEntries
        // already holds a transaction on this thread.
        boolean nested = database.inTransaction();
        database.beginTransaction();
        try {
            database.insertWithOnConflict("apps", null, toContentValues(app),SQLiteDatabase.CONFLICT_REPLACE);
            // getAuthKids must not be null; an empty map skips the kid_apps write.
            if (app.getAuthKids().size() > 0) {
                kidAppDao.saveAppStatuses(app.getEntry(), app.getAuthKids());
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // When nested, the rethrow lets the enclosing caller see the failure, and
            // endTransaction without setTransactionSuccessful already marks the outer transaction
            // for rollback. At top level the error is only printed.
            if (nested) {
                throw new RuntimeException(ex);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 保存App
     */
    public final boolean saveAppsWithKids(ArrayList apps) {
        // Writes apps and kid_apps rows directly on this database in one transaction. A failure on
        // any app rolls back the whole batch and returns false.
        boolean flag = true;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (Iterator iterator = apps.iterator(); iterator.hasNext(); ) {
                AppObject app = (AppObject) iterator.next();
                database.insertWithOnConflict("apps", null, toContentValues(app),SQLiteDatabase.CONFLICT_REPLACE);
                if (app.getAuthKids().size() > 0) {
                    HashMap<String, String> authKids = app.getAuthKids();
                    for (Iterator kidIterator = authKids.entrySet().iterator(); kidIterator.hasNext(); ) {
                        Map.Entry kidStatusEntry = (java.util.Map.Entry) kidIterator.next();
                        String kidId = (String) kidStatusEntry.getKey();
                        String status = (String) kidStatusEntry.getValue();
                        ContentValues values = new ContentValues();
                        values.put("kid_id", kidId);
                        values.put("app_entry", app.getEntry());
                        // A null status throws here and aborts the whole batch. A status such as
                        // "allow" is stored as "ALLOW".
                        values.put("status", status.toUpperCase(Locale.US));
                        database.insertWithOnConflict("kid_apps",null,values,SQLiteDatabase.CONFLICT_REPLACE);
                    }

                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            database.endTransaction();
        }
        return flag;
    }

    /**
     * 保存应用信息
     */
    public final boolean saveAppEntries(List<AppEntry> appEntries) {
        boolean flag = true;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            AppEntry appEntry;
            // The update clause calls saveApp after each next(), so every entry is saved inside
            // this outer transaction. saveApp treats it as nested and rethrows, so any failure
            // lands in the catch below and returns false.
            for (Iterator iterator = appEntries.iterator(); iterator.hasNext(); saveApp(appEntry.getAppObject())) {
                appEntry = (AppEntry) iterator.next();
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            database.endTransaction();
        }
        return flag;
    }

    /**
     * 更新或者保存应用信息
     */
    public final void saveKidHomeAppInfo(String kidId, KidHomeAppInfo app) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // Any exception from addDragApp is printed and the transaction ends without success;
            // the caller gets no signal.
            kidAppDao.addDragApp(kidId, app);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public final void insertApp(String kidId, String status, AppObject app) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.insertWithOnConflict("apps", null, toContentValues(app),SQLiteDatabase.CONFLICT_REPLACE);

            // The status row is written after the apps row. A failure in either leaves this
            // transaction unsuccessful, but it is only printed.
            kidAppDao.addApp(kidId, app.getEntry(), status);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when queryRow yields no values.
     */
    public final AppObject getApp(String entry) {
        String[] selectionArgs = {
                entry
        };
        ContentValues values = DatabaseQueries.queryRow(dbHelper.getReadableDatabase(), "apps", "entry = ?", selectionArgs, null, null);
        return toAppObject(values);
    }

    /**
     * Runs without a transaction, so each upsert commits on its own. An exception stops the loop
     * and propagates, and apps saved before it stay saved.
     */
    public final void insertApps(ArrayList apps) {
        for (Iterator it = apps.iterator(); it.hasNext(); ) {
            AppObject app = (AppObject) it.next();
            ContentValues values = toContentValues(app);
            dbHelper.getWritableDatabase().insertWithOnConflict("apps",null,values,SQLiteDatabase.CONFLICT_REPLACE);
            if (app.getAuthKids().size() > 0) {
                String appEntry = app.getEntry();
                HashMap authKids = app.getAuthKids();
                kidAppDao.saveAppStatuses(appEntry, authKids);
            }
        }
    }

    /**
     * Example: isNative true and category "game" give is_native "TRUE" and category "GAME". A null
     * category throws, because it is uppercased without a check.
     */
    public static ContentValues toContentValues(AppObject app) {
        ContentValues appsValues = new ContentValues();
        appsValues.put("entry", app.getEntry());
        appsValues.put("name", app.getName());
        appsValues.put("icon", app.getIcon());
        appsValues.put("is_native", String.valueOf(app.getIsNative()).toUpperCase(Locale.US));
        appsValues.put("category", app.getCategory().toUpperCase(Locale.US));
        appsValues.put("description", app.getDescription());
        return appsValues;
    }
}
