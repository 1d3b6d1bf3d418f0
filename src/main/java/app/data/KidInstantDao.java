/*
 * Keeps two per-kid tables: a package white list with an upper-cased status, and a history of
 * recently played instant games. saveInstantRecently either refreshes the existing history row for
 * a kid and package, or inserts a new row and then trims that kid's history to the 50 newest.
 * update is just another entry point to it. Reads return null rather than an empty list when no
 * row matches, and the dbHelper field must be set before any method runs.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.KidInstantRecently;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class KidInstantDao {
    public DatabaseHelper dbHelper;

    /**
     * Collects distinct package names with the given status across all kids, because no kid_id
     * filter is applied. Duplicates are dropped by a linear contains check, so the first-seen
     * order is kept. Returns null when no row matches.
     */
    public ArrayList getWhiteListPackages(String status) {
        ArrayList<ContentValues> cVLists;
        ArrayList<String> packages = null;

        String[] whereArgs = {status.toUpperCase(Locale.US)};
        cVLists = DatabaseQueries.queryValuesList(dbHelper.getReadableDatabase(),
                "kid_app_white_list", "status = ?", null, null, whereArgs);
        if (cVLists != null && cVLists.size() > 0) {
            packages = new ArrayList<>();
            for (ContentValues cv : cVLists) {
                final String packageName = cv.getAsString("package_name");
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                }
            }
        }
        return packages;
    }

    /**
     * The status is upper-cased so that getWhiteListPackages, which upper-cases its filter, can
     * match it. A clashing row is replaced.
     */
    public void addWhiteListApp(String kidID, String packageName, String status) {
        ContentValues values = new ContentValues();
        values.put("kid_id", kidID);
        values.put("package_name", packageName);
        values.put("status", status.toUpperCase(Locale.US));
        dbHelper.getWritableDatabase().insertWithOnConflict("kid_app_white_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Upserts one history row keyed by kid_id and name (the game package name), stamping time with
     * the current epoch milliseconds as a string. Trimming runs only after an insert, because an
     * update never adds a row.
     */
    public void saveInstantRecently(KidInstantRecently game) {

        String[] selectionArgs = {game.getKidId(), game.getGamePackagename()};
        ArrayList<String> remList = null;
        Cursor updateCursor = dbHelper.getWritableDatabase().query(false, "kid_instant_usage_history", null,
                "kid_id = ? AND name = ?", selectionArgs, null, null, "time desc", null);
        if (updateCursor != null && updateCursor.getCount() > 0) {
            // The cursor only tells whether a row exists, so it is closed before the update.
            updateCursor.close();
            try {
                String[] selectionUpdateArgs = new String[]{game.getKidId(), game.getGamePackagename()};
                String updateTime = String.valueOf(new Date().getTime());
                System.out.println("updateTime----time:" + updateTime);

                ContentValues cv = new ContentValues();
                cv.put("kid_id", game.getKidId());
                cv.put("name", game.getGamePackagename());
                cv.put("thumbnail_url", game.getThumbnailsUrl());
                cv.put("title", game.getName());
                cv.put("time", updateTime);
                cv.put("screen_orientation", game.getScreenOrientation());
                cv.put("channel_id", game.getChannelId());
                cv.put("account_auth", game.getAccountAuth());

                dbHelper.getWritableDatabase().update("kid_instant_usage_history", cv, "kid_id = ? AND name = ?", selectionUpdateArgs);
            } catch (Exception e) {
                System.out.println("updateTime--Exception----------:" + e.getMessage());
                e.printStackTrace();
            }


        } else {
            if (updateCursor != null) updateCursor.close();
            String time = String.valueOf(new Date().getTime());
            ContentValues values = new ContentValues();
            values.put("kid_id", game.getKidId());
            values.put("name", game.getGamePackagename());
            values.put("thumbnail_url", game.getThumbnailsUrl());
            values.put("title", game.getName());
            values.put("time", time);

            values.put("screen_orientation", game.getScreenOrientation());
            values.put("channel_id", game.getChannelId());
            values.put("account_auth", game.getAccountAuth());
            long result = dbHelper.getWritableDatabase().insertWithOnConflict("kid_instant_usage_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            System.out.println("insertData:------------" + result);

            // Keep only the 50 most recent entries of this kid
            String remSelection = "kid_id = ? ";
            String[] remSelectionArgs = {game.getKidId()};
            Cursor oldRows = dbHelper.getWritableDatabase().query(false, "kid_instant_usage_history", null,
                    remSelection, remSelectionArgs, null, null, "time desc", null);
            remList = new ArrayList<String>();
            // With null columns the query returns every column; getInt(0) reads the first one,
            // which the delete below treats as _id. move(50) from before the first row lands on
            // index 49, so moveToNext starts at index 50. With 53 rows, indexes 50 to 52 (the
            // three oldest) are collected.
            if (oldRows != null && oldRows.getCount() > 50) {
                oldRows.move(50);
                while (oldRows.moveToNext()) {
                    int remId = oldRows.getInt(0);
                    remList.add(String.valueOf(remId));
                }
            }
            if (oldRows != null) oldRows.close();
            // Rows are deleted one at a time by id, after the cursor has been closed.
            for (String id : remList) {
                final String whereClause = "_id=?";
                final String[] idArgs = {id};
                dbHelper.getWritableDatabase().delete("kid_instant_usage_history", whereClause, idArgs);
            }
        }
    }

    public void update(KidInstantRecently game) {
        saveInstantRecently(game);
    }

    /**
     * Lists a kid's history for one channel, newest first, mapping every column into the bean.
     * Returns null when nothing matches.
     */
    public ArrayList getInstantRecently(String kidId, String channelId) {
        ArrayList<KidInstantRecently> lists = null;
        ArrayList<ContentValues> cVLists;
        String[] whereArgs = {kidId, channelId};
        cVLists = DatabaseQueries.queryValuesList(dbHelper.getWritableDatabase(), "kid_instant_usage_history", "kid_id = ? AND channel_id = ?", "time desc", null, whereArgs);
        KidInstantRecently game;
        if (cVLists != null && cVLists.size() > 0) {
            lists = new ArrayList<KidInstantRecently>();
            for (ContentValues cv : cVLists) {
                int gameId = cv.getAsInteger("_id");
                String gameKidId = cv.getAsString("kid_id");
                String game_pk = cv.getAsString("name");
                String thumbnailsUrl = cv.getAsString("thumbnail_url");
                String name = cv.getAsString("title");
                String time = cv.getAsString("time");
                String screenOrientation = cv.getAsString("screen_orientation");
                String channelIds = cv.getAsString("channel_id");
                String accountAuth = cv.getAsString("account_auth");
                game = new KidInstantRecently(gameId, gameKidId, game_pk, thumbnailsUrl, name, time, screenOrientation, channelIds, accountAuth);
                lists.add(game);
            }
        }
        return lists;
    }
}
