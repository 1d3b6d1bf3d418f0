/*
 * Maps kid profiles, URL suggestions and TV viewing history between beans and SQLite rows.
 * kidToValues and valuesToKid are the two directions for the kid table: the created time is
 * written and parsed with one date pattern, and the background column packs a background together
 * with a theme index. saveTvRecently keeps a per-kid TV history with the same
 * upsert-then-trim-to-50 logic used for instant games. getRecent reads either that history or the
 * URL suggestions, depending on the type fixed at construction. setActiveKid and setKidBackground
 * update single kid rows through the dbHelper field, which must be set first.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.config.xml.DatabaseQueries;
import app.util.TextUtil;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidTVRecently;
import com.ralnoro.iwawahome2.beans.UrlSuggestion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class KidProfileDao {

    /**
     * Fixed in the constructor. getRecent reads TV history when it is 1 and URL suggestions for
     * any other value.
     */
    public final int type;
    public DatabaseHelper dbHelper;


    public KidProfileDao(int type) {
        this.type = type;
    }

    /**
     * Builds kid table columns from a bean without _id, so the row id is left to the table.
     * is_active is stored as upper-case text, e.g. true becomes "TRUE", matching the 'TRUE'
     * literal used in setActiveKid.
     */
    public static ContentValues kidToValues(Kid kid) {
        ContentValues values = new ContentValues();
        values.put("remote_id", kid.getRemoteId());
        values.put("parent_id", kid.getParentId());
        values.put("first_name", kid.getFirstName());
        values.put("middle_name", kid.getMiddleName());
        values.put("last_name", kid.getLastName());
        values.put("gender", kid.getGender());
        values.put("avatar", kid.getAvatar());
        values.put("birthday", kid.getBirthday());
        values.put("password_type", kid.getPasswordType());
        values.put("password", kid.getPassword());
        values.put("background", kid.getBackground());
        values.put("desktop_theme", kid.getDesktopTheme());
        values.put("login_theme", kid.getLoginTheme());
        values.put("web_access_mode", kid.getWebAccessMode());
        values.put("time_limit_mode", kid.getTimeLimitMode());
        values.put("session_length", kid.getSessionLength());
        values.put("session_times", kid.getSessionTimes());
        values.put("last_logout_time", kid.getLastLogoutTime());
        values.put("is_active", String.valueOf(kid.getIsActive()).toUpperCase(Locale.US));
        values.put("identification", kid.getIdentification());
        // created is written only when the bean has a time, formatted as yyyy-MM-dd HH:mm:ss in
        // the default locale. valuesToKid parses the same pattern.
        if (kid.getCreatedTime() != null) {
            Date date = kid.getCreatedTime();
            String dateStr = "";
            if (date != null) {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateStr = formatter.format(date);
            }
            values.put("created", dateStr);
        }
        values.put("desktop_icon_size", kid.getmDesktopIconSize());
        return values;
    }

    /**
     * Maps a URL suggestion to url_suggestions columns; getRecent reads the same four columns
     * back.
     */
    public static ContentValues suggestionToValues(UrlSuggestion s) {
        ContentValues values = new ContentValues();
        values.put("url", s.getUrl());
        values.put("title", s.getTitle());
        values.put("kid_id", s.getKidId());
        values.put("last_access_time", s.getLastAccessTime());
        return values;
    }

    /**
     * The reverse of kidToValues, also reading _id; returns null for null values. A null background
     * is kept as null.
     */
    public static Kid valuesToKid(ContentValues values) {
        Kid kid = null;
        if (values != null) {
            kid = new Kid();
            kid.setId(values.getAsString("_id"));
            kid.setRemoteId(values.getAsString("remote_id"));
            kid.setParentId(values.getAsString("parent_id"));
            kid.setFirstName(values.getAsString("first_name"));
            kid.setMiddleName(values.getAsString("middle_name"));
            kid.setLastName(values.getAsString("last_name"));
            kid.setGender(values.getAsString("gender"));
            kid.setAvatar(values.getAsString("avatar"));
            kid.setBirthday(values.getAsString("birthday"));
            kid.setPasswordType(values.getAsString("password_type"));
            kid.setPassword(values.getAsString("password"));
            kid.setBackground(values.getAsString("background"));
            kid.setDesktopTheme(values.getAsString("desktop_theme"));
            kid.setLoginTheme(values.getAsString("login_theme"));
            kid.setWebAccessMode(values.getAsString("web_access_mode"));
            kid.setTimeLimitMode(values.getAsString("time_limit_mode"));
            kid.setSessionLength(values.getAsInteger("session_length"));
            kid.setSessionTimes(values.getAsInteger("session_times"));
            kid.setLastLogoutTime(values.getAsLong("last_logout_time"));
            kid.setIsActive(values.getAsBoolean("is_active"));
            kid.setmDesktopIconSize(values.getAsString("desktop_icon_size"));
            kid.setIdentification(values.getAsString("identification"));

            // A missing or empty created value leaves the time null. A parse failure does the
            // same, after printing the stack trace.
            Date date = null;
            String dataStr = values.getAsString("created");
            if(!TextUtils.isEmpty(dataStr)){
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    date = df.parse(dataStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            kid.setCreatedTime(date);


            // The background is stored as "<background>[:<extra>]:<theme index>"
            String str = values.getAsString("background");
            System.out.println("background:" + str);
            // This overwrites the background set earlier. Splitting on colons: "bg.png:2" gives
            // background "bg.png" and theme 2, while "asset:x:3" rejoins the first two parts into
            // "asset:x" and gives theme 3. A value with no colon sets no theme at all.
            String[] sp = str == null ? new String[]{null} : str.split(":");
            kid.setBackground(sp[0]);

            if (sp.length > 1) {
                if (sp[0].contains("asset")) {
                    String bg = sp[0] + ":" + sp[1];
                    kid.setBackground(bg);
                }
                // The theme is always taken from the last part. If that part is not an integer, as
                // with "asset:x" where "x" is last, the theme falls back to 0.
                try {
                    System.out.println("seletect:" + Integer.valueOf(sp[sp.length - 1]));
                    kid.setThemeSelect(Integer.valueOf(sp[sp.length - 1]));
                } catch (Exception e) {
                    kid.setThemeSelect(0);
                }
            }
        }
        return kid;
    }

    /**
     * Just another entry point to saveTvRecently.
     */
    public void insert(KidTVRecently kidTVRecently) {
        saveTvRecently(kidTVRecently);
    }

    /**
     * Upserts one TV history row keyed by kid_id and name (the list id), with time set to the
     * current epoch milliseconds as a string. The lookup cursor is closed before branching. Only
     * the insert branch trims the kid's history, since an update adds no row.
     */
    public void saveTvRecently(KidTVRecently kidTVRecently) {
        String[] selectionArgs = {kidTVRecently.getKidId(), kidTVRecently.getListId()};
        ArrayList<String> remList = null;
        Cursor updateCursor = dbHelper.getWritableDatabase().query(false, "kid_tv_usage_history", null,
                "kid_id = ? AND name = ?", selectionArgs, null, null, "time desc", null);
        boolean exists = updateCursor != null && updateCursor.getCount() > 0;
        if (updateCursor != null) {
            updateCursor.close();
        }
        if (exists) {
            try {
                String[] selectionUpdateArgs = new String[]{kidTVRecently.getKidId(), kidTVRecently.getListId()};
                String updateTime = String.valueOf(new Date().getTime());
                System.out.println("updateTime----time:" + updateTime);

                ContentValues cv = new ContentValues();
                cv.put("kid_id", kidTVRecently.getKidId());
                cv.put("name", kidTVRecently.getListId());
                cv.put("item_count", kidTVRecently.getNums());
                cv.put("thumbnail_url", kidTVRecently.getThumbnailsUrl());
                cv.put("title", kidTVRecently.getName());
                cv.put("time", updateTime);

                int updateResults = dbHelper.getWritableDatabase().update("kid_tv_usage_history", cv, "kid_id = ? AND name = ?", selectionUpdateArgs);
                System.out.println("updateTime--" + updateResults);
            } catch (Exception e) {
                // An update failure is printed and swallowed, so the caller sees no error.
                e.printStackTrace();
                TextUtil.printError(e, new StringBuilder("updateTime----Exception:"), System.out);
            }
        } else {

            String time = String.valueOf(new Date().getTime());
            ContentValues values = new ContentValues();
            values.put("kid_id", kidTVRecently.getKidId());
            values.put("name", kidTVRecently.getListId());
            values.put("item_count", kidTVRecently.getNums());
            values.put("thumbnail_url", kidTVRecently.getThumbnailsUrl());
            values.put("title", kidTVRecently.getName());
            values.put("time", time);
            long result = dbHelper.getWritableDatabase().insertWithOnConflict("kid_tv_usage_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            System.out.println("insertData-----" + result);

            // Keep only the 50 most recent entries of this kid
            String remSelection = "kid_id = ? ";
            String[] remSelectionArgs = {kidTVRecently.getKidId()};
            Cursor oldRows = dbHelper.getWritableDatabase().query(false, "kid_tv_usage_history", null,
                    remSelection, remSelectionArgs, null, null, "time desc", null);
            remList = new ArrayList<String>();
            // Same trim as for instant games: move(50) from before the first row reaches index 49,
            // so moveToNext collects index 50 onward. Those are the oldest rows beyond the newest
            // 50. getInt(0) reads the first column, which the delete treats as _id.
            if (oldRows != null && oldRows.getCount() > 50) {
                oldRows.move(50);
                while (oldRows.moveToNext()) {
                    int remId = oldRows.getInt(0);
                    remList.add(String.valueOf(remId));
                }
            }
            if (oldRows != null) {
                oldRows.close();
            }
            for (String id : remList) {
                final String whereClause = "_id=?";
                final String[] idArgs = {id};
                dbHelper.getWritableDatabase().delete("kid_tv_usage_history", whereClause, idArgs);
            }
        }
    }

    /**
     * The switch lists default first, but that branch still runs only when type is not 1. Both
     * branches return null rather than an empty list when nothing matches.
     */
    public ArrayList getRecent(String kidId) {
        switch (type) {
            default:
                ArrayList<UrlSuggestion> suggestions = null;
                ArrayList<ContentValues> cVLists;
                String[] whereArgs = {kidId};
                // Suggestions come newest first by last access time; a null row adds a null
                // element.
                cVLists = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(), "url_suggestions",
                        "kid_id = ?", "last_access_time DESC", null, whereArgs);
                if (cVLists != null && cVLists.size() > 0) {
                    suggestions = new ArrayList<UrlSuggestion>();
                    for (ContentValues cv : cVLists) {
                        UrlSuggestion suggestion = null;
                        if (cv != null) {
                            suggestion = new UrlSuggestion();
                            suggestion.setUrl(cv.getAsString("url"));
                            suggestion.setTitle(cv.getAsString("title"));
                            suggestion.setKidId(cv.getAsString("kid_id"));
                            suggestion.setLastAccessTime(cv.getAsLong("last_access_time"));
                        }
                        suggestions.add(suggestion);
                    }
                }
                return suggestions;
            case 1:
                ArrayList<KidTVRecently> lists = null;
                ArrayList<ContentValues> cVLists2;
                String[] wargs = {kidId};
                // TV history is ordered by time descending, so the most recently saved lists come
                // first.
                cVLists2 = DatabaseQueries.queryValuesList(dbHelper.getWritableDatabase(), "kid_tv_usage_history", "kid_id = ?", "time desc", null, wargs);
                if (cVLists2 != null && cVLists2.size() > 0) {
                    lists = new ArrayList<KidTVRecently>();
                    for (ContentValues cv : cVLists2) {
                        int listId = cv.getAsInteger("_id");
                        String listskidId = cv.getAsString("kid_id");
                        String listsName = cv.getAsString("name");
                        String thumbnailsUrl = cv.getAsString("thumbnail_url");
                        int nums = cv.getAsInteger("item_count");
                        String name = cv.getAsString("title");
                        String time = cv.getAsString("time");
                        KidTVRecently tvRecently = new KidTVRecently(listId, listskidId, listsName, thumbnailsUrl, nums, name, time);
                        lists.add(tvRecently);
                    }
                }
                return lists;
        }
    }

    /**
     * The first update clears every row currently marked 'TRUE'. The same values object, with
     * is_active now overwritten, then marks the given _id. Returns true whenever no exception is
     * thrown, even if no row has that id.
     */
    public boolean setActiveKid(String kidID) {
        boolean result = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_active", "FALSE");

            db.update("kid", values, "is_active = 'TRUE'", null);
            values.put("is_active", "TRUE");

            db.update("kid", values, "_id = ?", new String[]{kidID});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Writes the background string as given; valuesToKid later splits it on colons into a
     * background and a theme index. Returns true whenever no exception is thrown, even if no row
     * has that id.
     */
    public boolean setKidBackground(String kidID, String bg) {
        boolean result = false;
        try {
            String[] selectionArgs = {kidID};
            ContentValues values = new ContentValues();
            values.put("background", bg);
            dbHelper.getWritableDatabase().update("kid", values, "_id = ?", selectionArgs);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
