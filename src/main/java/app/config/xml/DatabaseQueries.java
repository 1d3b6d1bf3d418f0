/*
 * Static helpers that each run one SQLiteDatabase.query and turn the cursor into a list of rows,
 * one row, or a single long or string value. Each closes its cursor in finally through
 * closeCursor, prints and swallows any exception, and reports an empty result and a failure the
 * same way, as null or -1.
 */
package app.config.xml;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class DatabaseQueries {

    /**
     * Copies every row into its own ContentValues in cursor order, which orderBy sets. Zero rows
     * give null, not an empty list, so callers must check for null.
     */
    public static ArrayList queryValuesList(SQLiteDatabase db, String table, String selection, String orderBy, String[] columns, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
                cursor.moveToFirst();
                do {
                    ContentValues v = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, v);
                    valuesList.add(v);
                } while (cursor.moveToNext());
                return valuesList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return null;
    }

    /**
     * Only the first matching row is copied. groupBy and having are passed through, no ordering is
     * requested, and null comes back for no match or an error.
     */
    public static ContentValues queryRow(SQLiteDatabase db, String table, String selection, String[] selectionArgs, String groupBy, String having) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, selection, selectionArgs, groupBy, having, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                cursor.moveToFirst();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                return contentValues;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return null;
    }

    /**
     * Always queries the kid table with selection "_id = ?", so selectionArgs must hold one id. It
     * returns -1 when no row matches, the column is missing from columns, its value is NULL or the
     * query fails, so a stored -1 cannot be told apart from these cases.
     */
    public static long queryLong(SQLiteDatabase db, String[] columns, String columnName, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query("kid", columns, "_id = ?", selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int colIndex = cursor.getColumnIndex(columnName);
                cursor.moveToFirst();
                if (colIndex == -1 || cursor.isNull(colIndex)) {
                    return -1;
                }
                return cursor.getLong(colIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Works like queryLong but on any table and selection, reading the first row's column as text.
     * Null stands for no row, a missing column, a NULL value or a failure.
     */
    public static String queryString(SQLiteDatabase db, String table, String columnName, String selection, String[] columns, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int colIndex = cursor.getColumnIndex(columnName);
                cursor.moveToFirst();
                if (colIndex == -1 || cursor.isNull(colIndex)) {
                    return null;
                }
                return cursor.getString(colIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	closeCursor(cursor);
        }
        return null;
    }

    /**
     * Accepts null, so the finally blocks can call it even when query threw before a cursor
     * existed.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
