/*
 * Records per-kid app usage sessions and default app categories in SQLite, and reads daily usage
 * totals back. A session row is created by insertUsageStat or insertStat with begin and end times.
 * updateUsageStat later rewrites its end_time and use_time using the returned _id.
 * getAppStatistics sums sessions by local date and app. The mode fixed at construction picks the
 * table for the mode-aware methods, dbHelper must be set before any instance method runs, and
 * failures come back as -1, false or a null cursor.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.TextUtil;

import com.ralnoro.iwawahome2.beans.DefaultAppCategory;
import com.ralnoro.iwawahome2.beans.Parent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * mode selects the table used by insertStat and updateUsageStat. A mode of 1 uses
 * kid_app_usage_stats, and any other value uses kid_instant_usage_stats. insertUsageStat and
 * getAppStatistics always use kid_app_usage_stats.
 */
public final class UsageStatsDao {
    /**
     * The constructor does not set this field, yet every instance method dereferences it.
     */
    public DatabaseHelper dbHelper;
    public final int mode;

    public UsageStatsDao(int mode) {
        super();
        this.mode = mode;
    }

    public static String formatTime(long time) {
        // The pattern fields are not zero-padded, so a time of 9:05:07 prints as "9:5:7" after the
        // date part. The default locale and time zone apply. A new formatter is built on every
        // call, so no instance is shared between threads.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        return format.format(cal.getTime());
    }

    public static String formatTimeUs(long time) {
        // Uses the same pattern with Locale.US fixed, so digits stay ASCII whatever the device
        // locale; the time zone is still the default.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        return format.format(cal.getTime());
    }

    /**
     * No id column is set, and null getter results go into the map as null values.
     */
    public static ContentValues parentToContentValues(Parent parent) {
        ContentValues values = new ContentValues();
        values.put("first_name", parent.getFirstName());
        values.put("middle_name", parent.getMiddleName());
        values.put("last_name", parent.getLastName());
        values.put("email", parent.getEmail());
        values.put("language", parent.getLanguage());
        values.put("longin_password", parent.getLoginPassword());
        values.put("super_password", parent.getSuperPassword());
        return values;
    }

    public Cursor getAppStatistics(long time, String kidId) {
        Cursor cursor = null;
        System.out.println("getAppStatistics(String kidId, long sinceTime)");
        try {

            // begin_time is in milliseconds, so dividing by 1000 gives the seconds that unixepoch
            // expects, and localtime groups rows by the device's local date. Only sessions of at
            // least 60000 ms count. Example: for one app on one local day, use_time 90000, 120000
            // and 30000 give total 210000 and count 2. time is concatenated as a number, while
            // kidId is bound as a parameter.
            final String sql = "select app_entry, date(begin_time/1000,'unixepoch','localtime') as [date], "
                    + " sum (use_time) as [total], count (*) as [count] from kid_app_usage_stats where "
                    + "use_time >= 60000 and begin_time >= " + time
                    + " and kid_id = ? group by [date],app_entry order by [date];";


            System.out.println("sql:" + sql);
            // The caller owns the returned cursor and must close it. The result is null if the
            // query threw.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(kidId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    public long insertUsageStat(String kidId, String pkgName, long hourTime, long createTime) {
        // Holds the row id from insert, or -1 when insert fails or throws.
        long l = -1l;
        try {
            ContentValues values = new ContentValues();
            values.put("kid_id", kidId);
            values.put("app_entry", pkgName);
            values.put("begin_time", Long.valueOf(hourTime));
            values.put("end_time", Long.valueOf(createTime));
            // A new session starts with zero use time. updateUsageStat later fills in end_time and
            // use_time for the returned _id.
            values.put("use_time", 0);
            System.out.println(hourTime + "," + kidId + "," + pkgName + "," + hourTime + "," + createTime);
            l = dbHelper.getWritableDatabase().insert("kid_app_usage_stats", null,  values);
            System.out.println("KidAppcountDAO---insert：" + l + ":" + formatTime(hourTime));
            System.out.println("KidAppcountDAO---insert:" + formatTime(createTime));
        } catch (Exception ex) {
            TextUtil.printError(ex, new StringBuilder("KidAppcountDAO---insert.Exception:"), System.out);
            l = -1l;
        }
        return l;
    }

    /**
     * 记录应用使用信息
     */
    public long insertStat(String kidId, String pkgName, long hourTime, long createTime, long usetime) {
        long l = -1l;
        // Case 1 and default differ only in target table, log tag and date formatter.
        switch (mode) {
            case 1:
                try {
                    ContentValues values = new ContentValues();
                    values.put("kid_id", kidId);
                    values.put("app_entry", pkgName);
                    values.put("begin_time", hourTime);
                    values.put("end_time", createTime);
                    values.put("use_time", usetime);
                    System.out.println(hourTime + "," + kidId + "," + pkgName + "," + hourTime + "," + createTime);
                    l = dbHelper.getWritableDatabase().insert("kid_app_usage_stats", null,  values);
                    System.out.println("KidAppcountDAO---insert：" + l + ":" + formatTime(hourTime));
                    System.out.println("KidAppcountDAO---insert:" + formatTime(createTime));
                } catch (Exception ex) {
                    TextUtil.printError(ex, new StringBuilder("KidAppcountDAO---insert.Exception:"), System.out);
                    l = -1l;
                }
                break;
            default:
                try {
                    ContentValues values = new ContentValues();
                    values.put("kid_id", kidId);
                    values.put("app_entry", pkgName);
                    values.put("begin_time", hourTime);
                    values.put("end_time", createTime);
                    values.put("use_time", usetime);
                    System.out.println(hourTime + "," + kidId + "," + pkgName + "," + hourTime + "," + createTime);
                    l = dbHelper.getWritableDatabase().insert("kid_instant_usage_stats", null,  values);
                    System.out.println("KidInstantStatisticalDAO---insert：" + l + ":" + formatTimeUs(hourTime));
                    System.out.println("KidInstantStatisticalDAO---insert:" + formatTimeUs(createTime));
                } catch (Exception ex) {
                    TextUtil.printError(ex, new StringBuilder("KidInstantStatisticalDAO---insert.Exception:"), System.out);
                    l = -1l;
                }
                break;
        }

        return l;
    }

    public boolean save(DefaultAppCategory category) {
        // Delegates straight to replaceCategory.
        return replaceCategory(category);
    }

    public boolean replaceCategory(DefaultAppCategory category) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("package_name", category.getPackagetName());
            values.put("category", category.getCategory());
            // CONFLICT_REPLACE overwrites an existing row that clashes on a unique constraint. The
            // returned row id is ignored, so false only means an exception was thrown.
            dbHelper.getWritableDatabase().insertWithOnConflict("default_app_category",null,values,SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public long updateUsageStat(long id, long createtime, long usetime) {
        // Holds the number of rows updated, which is 0 when no row has this _id, or -1 on an
        // exception.
        long l = -1l;
        switch (mode) {
            case 1:
                try {
                    String[] selecton = new String[1];
                    selecton[0] = String.valueOf(id);
                    ContentValues values = new ContentValues();
                    values.put("end_time", Long.valueOf(createtime));
                    values.put("use_time", Long.valueOf(usetime));
                    // id is matched against _id as a bound string. update's int row count is
                    // widened to long.
                    l = dbHelper.getWritableDatabase().update("kid_app_usage_stats", values, "_id = ?", selecton);
                    System.out.println("KidAppcountDAO---update:" + formatTime(createtime));
                    System.out.println("KidAppcountDAO---update：" + usetime);
                } catch (Exception ex) {
                    TextUtil.printError(ex, new StringBuilder("KidAppcountDAO---update.Exception:"), System.out);
                    l = -1l;
                }
                break;
            default:
                try {
                    String[] selecton = new String[1];
                    selecton[0] = String.valueOf(id);
                    ContentValues values = new ContentValues();
                    values.put("end_time", Long.valueOf(createtime));
                    values.put("use_time", Long.valueOf(usetime));
                    l = dbHelper.getWritableDatabase().update("kid_instant_usage_stats", values, "_id = ?", selecton);
                    System.out.println("KidInstantStatisticalDAO---update:" + formatTimeUs(createtime));
                    System.out.println("KidInstantStatisticalDAO---update：" + usetime);
                } catch (Exception ex) {
                    TextUtil.printError(ex, new StringBuilder("KidInstantStatisticalDAO---update.Exception:"), System.out);
                    l = -1l;
                }
                break;
        }
        return l;
    }
}
