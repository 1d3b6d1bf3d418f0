/*
 * Static helpers that work on an SQLiteDatabase passed in by the caller rather than one held in a
 * field. loadKids maps kid rows to Kid beans and splits the stored background into a background
 * name and a theme index. saveApp upserts an app and then its per-kid statuses through
 * insertKidApps and insertKidApp. updateApp renames an app's entry across apps, kid_apps and
 * kid_apps_drag, and falls back to saveApp when no apps row matched. The writers catch and print
 * their exceptions, so callers get no failure signal.
 */
package app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppDbUtil {
    /**
     * 获取所有孩子
     */
    public static ArrayList loadKids(SQLiteDatabase sqLiteDatabase) {
        ArrayList list = DatabaseQueries.queryValuesList(sqLiteDatabase, "kid", null, null, null, null);
        // A null query result becomes a null return, not an empty list.
        if (list == null){
            return null;
        }
        ArrayList kids = new ArrayList();
        for (ContentValues values : (ArrayList<ContentValues>) list) {
            Kid kid;
            String[] bg;
            // A null row still adds a null element, so the list has one element per row returned.
            if (values != null) {
                kid = new Kid();
                kid.setId(values.getAsString("_id"));
                kid.setParentId(values.getAsString("parent_id"));
                kid.setFirstName(values.getAsString("first_name"));
                kid.setMiddleName(values.getAsString("middle_name"));
                kid.setLastName(values.getAsString("last_name"));
                kid.setGender(values.getAsString("gender"));
                kid.setAvatar(values.getAsString("avatar"));
                kid.setBirthday(values.getAsString("birthday"));
                kid.setPasswordType(values.getAsString("password_type"));
                kid.setPassword(values.getAsString("password"));
                // This first sets the raw column value. When that value is non-null, it is
                // replaced below by the part before the first colon.
                kid.setBackground(values.getAsString("background"));
                kid.setDesktopTheme(values.getAsString("desktop_theme"));
                kid.setLoginTheme(values.getAsString("login_theme"));
                kid.setWebAccessMode(values.getAsString("web_access_mode"));
                kid.setTimeLimitMode(values.getAsString("time_limit_mode"));
                kid.setSessionLength(values.getAsInteger("session_length"));
                kid.setSessionTimes(values.getAsInteger("session_times"));
                kid.setLastLogoutTime(values.getAsLong("last_logout_time"));
                kid.setIsActive(values.getAsBoolean("is_active"));
                kid.setIdentification(values.getAsString("identification"));
                // background is stored as "background[:themeSelect]"
                if (values.getAsString("background") != null) {
                    // Example: "sky:2" sets background "sky" and themeSelect 2. "sky:x" fails to
                    // parse and sets themeSelect 0. Plain "sky" leaves themeSelect untouched here.
                    // Any parts after a second colon are ignored.
                    bg = values.getAsString("background").split(":");
                    kid.setBackground(bg[0]);
                    if (bg.length > 1) {
                        try {
                            kid.setThemeSelect(Integer.valueOf(bg[1]));
                        } catch (Exception ex) {
                            kid.setThemeSelect(0);
                            ex.printStackTrace();
                        }
                    }
                }

            } else {
                kid = null;
            }

            kids.add(kid);
        }
        return kids;
    }

    /**
     * 更新应用信息
     */
    public static void saveApp(AppObject app, SQLiteDatabase database) {
        // This transaction is nested when updateApp calls it, because updateApp already holds one
        // on the same database.
        database.beginTransaction();
        try {
            database.insertWithOnConflict("apps", null, toContentValues(app),SQLiteDatabase.CONFLICT_REPLACE);

            // insertKidApps and insertKidApp catch their own errors, so a bad status row is
            // skipped while the app row still commits.
            if (app.getAuthKids().size() > 0) {
                insertKidApps(app.getEntry(), app.getAuthKids(), database);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * 插入授权信息
     */
    public static void insertKidApp(String kidId, String entry, String value, SQLiteDatabase database) {
        try {

            ContentValues values = new ContentValues();
            values.put("kid_id", kidId);
            values.put("app_entry", entry);
            // A null value throws here and is caught, so only that kid's row is skipped; other
            // values are stored uppercased.
            values.put("status", value.toUpperCase(Locale.US));
            database.insertWithOnConflict("kid_apps",null,values,SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 应用授权信息
     */
    public static void insertKidApps(String entry, HashMap authKids, SQLiteDatabase database) {
        database.beginTransaction();
        try {
            // Each map entry maps a kid_id to a status. A key or value that is not a String fails
            // the cast here, outside insertKidApp's catch, which ends the loop and rolls back this
            // transaction.
            for (Map.Entry entrys : (Set<Map.Entry>) authKids.entrySet()) {
                insertKidApp((String) entrys.getKey(), entry, (String) entrys.getValue(), database);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses the same mapping as AppDao.toContentValues: is_native as TRUE or FALSE text and
     * category uppercased.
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

    /**
     * 修改app信息
     */
    public static void updateApp(String oldEntry, AppObject app, String entry, String icon, String description, SQLiteDatabase database) {
        String[] args = {oldEntry};
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("entry", entry);
            values.put("icon", icon);
            values.put("description", description);

            // Only entry, icon and description change; name, category and is_native keep their
            // stored values. count is the number of apps rows that matched oldEntry.
            int count = database.update("apps", values, "entry = ?", args);

            ContentValues values1 = new ContentValues();
            values1.put("app_entry", entry);
            // kid_apps rows are moved to the new entry so per-kid statuses stay attached, while
            // kid_apps_drag rows for the old entry are deleted instead of moved.
            database.update("kid_apps", values1, "app_entry = ?", args);

            database.delete("kid_apps_drag", "app_entry = ?", args);

            // No apps row had oldEntry, so the whole bean is upserted through saveApp. That row's
            // entry comes from app, not from the entry argument.
            if (count < 1) {
                saveApp(app, database);
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
