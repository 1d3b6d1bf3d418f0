/*
 * Reads and writes per-kid app data in SQLite. App statuses go into kid_apps and are read back
 * through kid_apps_view. Home-screen tiles live in kid_apps_drag, where folder tiles also carry a
 * Java-serialized FolderEntry blob. The static helpers convert between ContentValues rows and
 * KidHomeAppInfo beans, and updateDragApps chains them: read rows, rebuild beans, reset folder
 * icons and names, then write each row back. The instance methods use replace-on-conflict inserts,
 * and saveAppStatuses wraps a batch of addApp calls in one transaction.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class KidAppDao {

    public static KidAppDao instance;
    /**
     * Every instance method goes through this helper, so it must be assigned before the first
     * call. The static methods take their database or row as an argument instead.
     */
    public DatabaseHelper dbHelper;


    /**
     * Turns a folder entry into bytes with Java object serialization, for the app_classname blob
     * column. Any exception is printed and null is returned, so the caller may end up storing a
     * null blob.
     */
    public static byte[] serializeFolderEntry(FolderEntry folderEntry) {
        byte[] data = null;
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(baos);
            os.writeObject(folderEntry);
            os.flush();
            data = baos.toByteArray();
            os.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds a home-screen bean from one kid_apps_drag row and returns null for null input. A row
     * counts as a folder only when isfolder reads as the string "1". Only then is app_classname
     * deserialized back into a FolderEntry. A failed read prints the stack trace and leaves the
     * folder entry null.
     */
    public static KidHomeAppInfo toAppInfo(ContentValues cv) {
        KidHomeAppInfo app = null;
        if (cv != null) {
            app = new KidHomeAppInfo();
            boolean isFolder = cv.getAsString("isfolder").equals("1");
            app.setmEntry(cv.getAsString("app_entry"));
            app.setAppName(cv.getAsString("name"));
            app.setAppIconUrl(cv.getAsString("appiconurl"));
            app.setFolder(isFolder);
            app.setMd5(cv.getAsString("md5"));
            app.setAppFolderName(cv.getAsString("folder_name"));
            if (isFolder) {
                ByteArrayInputStream bais;
                byte[] folderEntry;
                folderEntry = cv.getAsByteArray("app_classname");
                bais = new ByteArrayInputStream(folderEntry);
                FolderEntry entry = null;
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    entry = (FolderEntry) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                app.setFolderEntry(entry);
            }
        }
        return app;
    }

    /**
     * Rewrites every home-screen row of one kid in place. Rows are loaded and converted, folder
     * tiles get the default folder icon and their folder name as display name, and each tile is
     * updated by its kid_id and app_entry pair. Nothing is written when the kid has no rows.
     */
    public static void updateDragApps(SQLiteDatabase db, String kidId) {
        ArrayList<ContentValues> cVLists;
        ArrayList<KidHomeAppInfo> dragApps = null;
        cVLists = DatabaseQueries.queryValuesList(db, "kid_apps_drag",
                "kid_id = ?", null, null, new String[]{kidId});
        if (cVLists != null && cVLists.size() > 0) {
            dragApps = new ArrayList<KidHomeAppInfo>();
            for (ContentValues cv : cVLists) {
                dragApps.add(toAppInfo(cv));
            }
        }
        if (null != dragApps && dragApps.size() > 0) {
            dragApps = correctDragAppsIcon(dragApps);

            for (KidHomeAppInfo app : dragApps) {
                String selection = "kid_id = ? AND app_entry = ?";
                String[] selectionArgs = {kidId, app.getmEntry()};
                ContentValues cv = new ContentValues();
                cv.put("kid_id", kidId);
                cv.put("app_entry", app.getmEntry());
                cv.put("name", app.getAppName());
                cv.put("folder_name", app.getAppFolderName());
                cv.put("appiconurl", app.getAppIconUrl());
                cv.put("isfolder", app.isFolder());
                // Non-folder tiles leave app_classname and md5 out of the update, so those columns
                // keep their stored values. A folder without an entry likewise keeps its stored
                // blob.
                if (app.isFolder()) {
                    if (app.getFolderEntry() != null) {
                        cv.put("app_classname", serializeFolderEntry(app.getFolderEntry()));
                    }
                    cv.put("md5", app.getMd5());
                }
                db.update("kid_apps_drag", cv, selection, selectionArgs);
            }
        }

    }

   /**
    * Changes the beans in place and returns the same list. A null or empty list comes back
    * unchanged, and only folder tiles are touched.
    */
   private static ArrayList<KidHomeAppInfo> correctDragAppsIcon(ArrayList<KidHomeAppInfo> dragApps) {
        if (null == dragApps || dragApps.size() <= 0) {
            return dragApps;
        }
        for (KidHomeAppInfo app : dragApps) {
            if (app.isFolder()) {
                app.setAppIconUrl("frame/skin_default/ic_folder.png");
                app.setAppName(app.getAppFolderName());
            }
        }
        return dragApps;
    }

    /**
     * Lists a kid's apps with the given status from kid_apps_view. The status is upper-cased with
     * the US locale to match how addApp stores it, e.g. "allowed" becomes "ALLOWED". Returns null
     * rather than an empty list when nothing matches, and a null row adds a null element.
     */
    public final ArrayList<AppObject> getKidApps(String kidID, String status) {
        ArrayList<AppObject> apps = null;
        ArrayList<ContentValues> cVLists;
        String[] whereArgs = {kidID, status.toUpperCase(Locale.US)};
        cVLists = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "kid_apps_view",
                "kid_id = ? AND status = ?", "description", null, whereArgs);
        if (cVLists != null && cVLists.size() > 0) {
            apps = new ArrayList<AppObject>();
            for (ContentValues cv : cVLists) {
                AppObject app = null;
                if (cv != null) {
                    app = new AppObject();
                    app.setEntry(cv.getAsString("entry"));
                    app.setName(cv.getAsString("name"));
                    app.setIcon(cv.getAsString("icon"));
                    app.setIsNative(cv.getAsBoolean("is_native"));
                    app.setCategory(cv.getAsString("category"));
                    app.setDescription(cv.getAsString("description"));
                }
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Returns the kid's tiles as built by toAppInfo, or null when the kid has none.
     */
    public final ArrayList<KidHomeAppInfo> getKidHomeApps(String kidID) {
        ArrayList<KidHomeAppInfo> dragApps = null;
        ArrayList<ContentValues> cVLists;
        String[] whereArgs = {kidID};
        cVLists = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "kid_apps_drag",
                "kid_id = ?", null, null, whereArgs);
        if (cVLists != null && cVLists.size() > 0) {
            dragApps = new ArrayList<KidHomeAppInfo>();
            for (ContentValues cv : cVLists) {
                dragApps.add(toAppInfo(cv));
            }
        }
        return dragApps;
    }

    /**
     * Stores one app's status for several kids inside a single transaction. A failure for one kid
     * is caught and printed so the loop goes on to the rest, and the transaction is still marked
     * successful. The added flag only feeds the log line.
     */
    public final void saveAppStatuses(String appEntry, HashMap<String, String> kidStatuses) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean added = false;
        db.beginTransaction();
        try {
            Iterator<Map.Entry<String, String>> iterator = kidStatuses.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String kidId = entry.getKey();
                String status = entry.getValue();
                try {
                    addApp(kidId, appEntry, status);
                    added = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    added = false;
                }
                System.out.println(" while (iterator.hasNext()) {:" + added);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
    /**
     * Inserts a status row; on a unique-key clash the old row is replaced instead of the insert
     * failing. The status is upper-cased so that getKidApps, which upper-cases its filter too, can
     * find it.
     */
    public final void addApp(String kidId, String appEntry, String status) {
        ContentValues values = new ContentValues();
        values.put("kid_id", kidId);
        values.put("app_entry", appEntry);
        values.put("status", status.toUpperCase(Locale.US));
        dbHelper.getWritableDatabase().insertWithOnConflict("kid_apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void addDragApp(String kidId, KidHomeAppInfo app) {
        ContentValues values = new ContentValues();
        values.put("kid_id", kidId);
        values.put("app_entry", app.getmEntry());
        values.put("name", app.getAppName());
        values.put("folder_name", app.getAppFolderName());
        values.put("appiconurl", app.getAppIconUrl());
        values.put("isfolder", app.isFolder());
        // Unlike updateDragApps, this writes the blob even when the folder entry is null.
        if (app.isFolder()) {
            values.put("app_classname", serializeFolderEntry(app.getFolderEntry()));
            values.put("md5", app.getMd5());
        }
        dbHelper.getWritableDatabase().insertWithOnConflict("kid_apps_drag", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
