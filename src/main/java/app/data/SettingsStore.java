/*
 * Keeps string settings as key and value rows in a settings table and reads one value back by key.
 * putSettings wraps many putSetting calls in one transaction on the same helper. dbHelper must be
 * assigned before any call.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import java.util.HashMap;
import java.util.Map;

public final class SettingsStore {
    public DatabaseHelper dbHelper;

    public boolean putSetting(final String name, final String value) {
        boolean isSuccess = false;
        try {
            final DatabaseHelper dbHelper = this.dbHelper;
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("key", name);
            values.put("value", value);
            // With CONFLICT_REPLACE, writing a key again replaces its row when key is covered by a
            // unique or primary key constraint.
            db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Writes every entry inside one transaction. putSetting catches its own errors and its result
     * is ignored here, so true means the loop finished, not that each write succeeded.
     */
    public boolean putSettings(HashMap<String, String> settingsMap) {
        boolean isSuccess = false;
        final DatabaseHelper dbHelper = this.dbHelper;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (final Map.Entry<String, String> entry : settingsMap.entrySet()) {
                final String name = entry.getKey();
                final String value = entry.getValue();
                this.putSetting(name, value);
            }
            db.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    public String getSetting(final String key) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String query_key = "value";
        final String selection = "key = ?";
        final String[] columns = {query_key};
        final String[] selectionArgs = {key};
        // The key is passed as a bound parameter, so its text is matched literally.
        final String value = DatabaseQueries.queryString(db, "settings", query_key, selection, columns, selectionArgs);
        return value;
    }
}
