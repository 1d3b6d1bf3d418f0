/*
 * Saves and loads a kid's time limits as time_limit rows, one per TimeLimit bean. saveTimeLimits
 * stamps the kid id on each bean, converts it with timeLimitToValues and upserts all of them in
 * one transaction. loadTimeLimits reads the kid's rows back through valuesToTimeLimit and keys
 * them by day name. Boolean flags are written as text and read back with getAsBoolean.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.TimeLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Provides functions for operating KID's time limit data
 */
public final class TimeLimitStore {
    /**
     * Must be set before saveTimeLimits or loadTimeLimits is called.
     */
    public DatabaseHelper dbHelper;

    /**
     * Convert ContentValues to TimeLimit object
     *
     * @param values ContentValues to convert
     * @return TimeLimit object or null
     */
    public static TimeLimit valuesToTimeLimit(ContentValues values) {
        TimeLimit timeLimit = null;
        if (values != null) {
            timeLimit = new TimeLimit();
            timeLimit.setKidId(values.getAsString("kid_id"));
            timeLimit.setDayName(values.getAsString("day_name"));
            timeLimit.setCtrlMode(values.getAsString("ctrl_mode"));
            // Reads back the "true" or "false" text that timeLimitToValues writes; getAsBoolean
            // parses string values.
            timeLimit.setGlobalCtrlEnable(values.getAsBoolean("global_ctrl_enable"));
            timeLimit.setStartTime(values.getAsString("start_time"));
            timeLimit.setEndTime(values.getAsString("end_time"));
            timeLimit.setSessionCtrlEnable(values.getAsBoolean("session_ctrl_enable"));
            // getAsInteger gives null for a missing column or one it cannot parse as a number.
            timeLimit.setSessionLength(values.getAsInteger("session_length"));
            timeLimit.setSessionRestLength(values.getAsInteger("session_rest_length"));
            timeLimit.setSessionTimes(values.getAsInteger("session_times"));
        }
        return timeLimit;
    }

    /**
     * Convert TimeLimit object to ContentValues
     *
     * @param timeLimit TimeLimit object to convert
     * @return {@code ContentValues} object
     */
    public static ContentValues timeLimitToValues(final TimeLimit timeLimit) {
        final ContentValues values = new ContentValues();
        values.put("kid_id", timeLimit.getKidId());
        values.put("day_name", timeLimit.getDayName());
        values.put("ctrl_mode", timeLimit.getCtrlMode());
        // Booleans are stored as the text "true" or "false" through String.valueOf.
        values.put("global_ctrl_enable", String.valueOf(timeLimit.getGlobalCtrlEnable()));
        values.put("start_time", timeLimit.getStartTime());
        values.put("end_time", timeLimit.getEndTime());
        values.put("session_ctrl_enable", String.valueOf(timeLimit.getSessionCtrlEnable()));
        values.put("session_length", timeLimit.getSessionLength());
        values.put("session_rest_length", timeLimit.getSessionRestLength());
        values.put("session_times", timeLimit.getSessionTimes());
        return values;
    }

    /**
     * Save KID's time limit data
     *
     * @param kidId          kidId of time limit data
     * @param timeLimitsData time limits to insert
     * @return <code>true</code> if saving successfully, <code>false</code> otherwise
     */
    public boolean saveTimeLimits(final String kidId, final HashMap<String, TimeLimit> timeLimitsData) {
        boolean isSuccess = false;
        // Null or empty input counts as success and does no database work.
        if (timeLimitsData == null || timeLimitsData.size() == 0) {
            isSuccess = true;
        } else {
            final DatabaseHelper dbHelper = this.dbHelper;
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                final Set<Map.Entry<String, TimeLimit>> entrySet = timeLimitsData.entrySet();
                for (final Map.Entry<String, TimeLimit> entry : entrySet) {
                    final TimeLimit timeLimit = entry.getValue();
                    // Changes the bean in the caller's map in place by overwriting its kid id. The
                    // map key is not written; day_name comes from the bean.
                    timeLimit.setKidId(kidId);
                    final ContentValues values = timeLimitToValues(timeLimit);
                    // With CONFLICT_REPLACE, a row that breaks a unique or primary key constraint
                    // replaces the stored one, so saving a day again overwrites it.
                    db.insertWithOnConflict("time_limit", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Any exception skips this line, so endTransaction rolls back the whole batch and
                // false is returned.
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                db.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * Load KID's time limit data from device
     *
     * @param kidId kidId for loading
     * @return the loaded time limit data or null
     */
    public HashMap<String, TimeLimit> loadTimeLimits(final String kidId) {
        HashMap<String, TimeLimit> timeLimitsMap = null;
        final DatabaseHelper dbHelper = this.dbHelper;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String selection = "kid_id = ?";
        final String[] selectionArgs = {kidId};
        ArrayList<ContentValues> timeLimitValuesList = DatabaseQueries.queryValuesList(db, "time_limit", selection, null, null, selectionArgs);
        // Returns null when no rows match, never an empty map.
        if (timeLimitValuesList != null && timeLimitValuesList.size() != 0) {
            timeLimitsMap = new HashMap<String, TimeLimit>();
            for (final ContentValues timeLimitValues : timeLimitValuesList) {
                final TimeLimit timeLimit = valuesToTimeLimit(timeLimitValues);
                final String dayName = timeLimit.getDayName();
                // Keyed by day_name, so when two rows share a day name the later one wins. For
                // example, rows for MON and TUE give a two-entry map.
                timeLimitsMap.put(dayName, timeLimit);
            }
        }
        return timeLimitsMap;
    }
}
