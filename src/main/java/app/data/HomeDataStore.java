/*
 * Gives the app's screens one synchronized entry point to a single SQLite database that holds
 * parent, kid, app, website, media, time-limit, URL-suggestion and settings tables. The
 * constructor builds one helper and gives it to each store, so all of them read and write the same
 * database file. Methods then either delegate to a store or run a query, update or delete directly
 * through a store's helper. Every public method is synchronized on this object, so calls through
 * one instance run one at a time. List inserts wrap their loop in a transaction, and many single
 * writes catch and print exceptions instead of throwing them.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config.xml.DatabaseQueries;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.KidInstantRecently;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.beans.Parent;
import com.ralnoro.iwawahome2.beans.UrlSuggestion;
import com.ralnoro.iwawahome2.beans.WebsiteObject;

import java.util.ArrayList;
import java.util.HashMap;

public final class HomeDataStore {
    /**
     * Store used here only for the "parent" table: the password, the parent id and parent inserts.
     */
    public final UsageStatsDao parentDao;
    public final KidProfileDao kidDao;
    public final AppDao appDao;
    public final KidAppDao kidAppDao;
    public final ContentRepository websiteDao;
    public final KidWebsiteStore kidWebsiteDao;
    public final TimeLimitStore timeLimitDao;
    /**
     * Used only by deleteUsageStats in this class, for the kid_app_usage_stats table.
     */
    public final UsageStatsDao usageStatsDao;
    public final UsageStatsDao recentDao;
    public final SettingsStore settingsDao;
    /**
     * A kid profile store, used here only for the url_suggestions table.
     */
    public final KidProfileDao urlSuggestionDao;
    public final ContentRepository mediaDao;
    public final KidMediaStore kidMediaDao;
    public final UsageStatsDao sessionDao;
    public final KidInstantDao appInfoDao;
    public final KidProfileDao kidDragDao;
    public final KidInstantDao instantRecentlyDao;

    /**
     * One helper for the file "zalvoVexHome2.db" at schema version 18 is shared by every store built
     * here. The stores are constructed with different int arguments and are kept as separate
     * fields, even where two fields have the same type.
     */
    public HomeDataStore(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context, "zalvoVexHome2.db", null, 18);
        // A static field, so each new HomeDataStore overwrites the context every DatabaseHelper
        // sees, and the last one constructed wins.
        DatabaseHelper.appContext = context;
        UsageStatsDao parentStore = new UsageStatsDao(3);
        parentStore.dbHelper = helper;
        this.parentDao = parentStore;
        KidProfileDao kidStore = new KidProfileDao(0);
        kidStore.dbHelper = helper;
        kidDao = kidStore;
        AppDao appStore = new AppDao();
        appStore.dbHelper = helper;
        // the kid app store is a shared instance, created on first use
        if (KidAppDao.instance == null) {
            // When an earlier HomeDataStore already created the shared instance, that instance
            // keeps its older helper and this helper is not given to it.
            KidAppDao kidAppStore = new KidAppDao();
            kidAppStore.dbHelper = helper;
            KidAppDao.instance = kidAppStore;
        }
        // The app store and this object's kidAppDao field end up pointing at the same shared
        // KidAppDao.
        KidAppDao sharedKidApps = appStore.kidAppDao = KidAppDao.instance;
        appDao = appStore;
        if (sharedKidApps == null) {
            KidAppDao kidAppStore = new KidAppDao();
            kidAppStore.dbHelper = helper;
            KidAppDao.instance = kidAppStore;
        }
        kidAppDao = KidAppDao.instance;
        // The website store gets its own KidWebsiteStore, separate from the kidWebsiteDao field
        // built next, though both use the same helper.
        ContentRepository websiteStore = new ContentRepository(1);
        // Later methods cast backend to DatabaseHelper, so this field must keep holding a
        // DatabaseHelper.
        websiteStore.backend = helper;
        websiteStore.kidStore = new KidWebsiteStore(helper);
        websiteDao = websiteStore;
        kidWebsiteDao = new KidWebsiteStore(helper);
        TimeLimitStore timeLimitStore = new TimeLimitStore();
        timeLimitStore.dbHelper = helper;
        timeLimitDao = timeLimitStore;
        UsageStatsDao usageStore = new UsageStatsDao(1);
        usageStore.dbHelper = helper;
        usageStatsDao = usageStore;
        UsageStatsDao recentStore = new UsageStatsDao(2);
        recentStore.dbHelper = helper;
        recentDao = recentStore;
        SettingsStore settingsStore = new SettingsStore();
        settingsStore.dbHelper = helper;
        settingsDao = settingsStore;
        KidProfileDao suggestionStore = new KidProfileDao(2);
        suggestionStore.dbHelper = helper;
        urlSuggestionDao = suggestionStore;
        // The media store takes the helper through its constructor; the media methods below still
        // reach it through the backend field cast to DatabaseHelper.
        mediaDao = new ContentRepository(helper);
        kidMediaDao = new KidMediaStore(helper);
        UsageStatsDao sessionStore = new UsageStatsDao(0);
        sessionStore.dbHelper = helper;
        sessionDao = sessionStore;
        KidInstantDao appInfoStore = new KidInstantDao();
        appInfoStore.dbHelper = helper;
        appInfoDao = appInfoStore;
        KidProfileDao dragStore = new KidProfileDao(1);
        dragStore.dbHelper = helper;
        kidDragDao = dragStore;
        KidInstantDao recentlyStore = new KidInstantDao();
        recentlyStore.dbHelper = helper;
        instantRecentlyDao = recentlyStore;
    }

    /**
     * No selection is passed, so the password is read from the parent table as a whole rather than
     * from a chosen row. getParentId reads _id the same way.
     */
    public final synchronized String getParentPassword() {
        UsageStatsDao parentDao = this.parentDao;
        String[] columns = {"longin_password"};
        return DatabaseQueries.queryString(parentDao.dbHelper.getReadableDatabase(), "parent", "longin_password", null, columns, null);
    }

    public final synchronized String getSetting(String key) {
        return settingsDao.getSetting(key);
    }

    /**
     * Hands the raw list to the app store, which also saves the per-kid data tied to each app.
     */
    public final synchronized void saveApps(ArrayList apps) {
        appDao.saveAppsWithKids(apps);
    }

    public final synchronized void saveKidApps(String kidId, ArrayList<KidHomeAppInfo> appInfos) {
        AppDao apps = appDao;
        SQLiteDatabase writableDatabase = apps.dbHelper.getWritableDatabase();
        // One transaction around the loop makes all the per-app writes commit together instead of
        // one commit per row.
        writableDatabase.beginTransaction();
        try {
            for (KidHomeAppInfo info : appInfos) {
                apps.saveKidHomeAppInfo(kidId, info);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Returns the new row id as text, for example "7". It returns "-1" when SQLite's insert
     * reports failure or when building the values or opening the database throws.
     */
    public final synchronized String insertKid(Kid kid) {
        KidProfileDao kids = kidDao;
        long insert;
        try {
            ContentValues values = KidProfileDao.kidToValues(kid);
            insert = kids.dbHelper.getWritableDatabase().insert("kid", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            insert = -1L;
        }
        return String.valueOf(insert);
    }

    public final synchronized void insertKidApp(String kidId, String entry, String status) {
        KidAppDao kidApps = kidAppDao;
        try {
            // Single insert with no transaction of its own; any exception is printed and dropped.
            kidApps.addApp(kidId, entry, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void insertKidAppList(String kidId, ArrayList<String> entries, String status) {
        KidAppDao kidApps = kidAppDao;
        // The transaction is opened on the shared KidAppDao's own helper. That instance may hold a
        // helper from an earlier HomeDataStore, so this keeps the transaction on the database that
        // addApp writes to.
        SQLiteDatabase writableDatabase = kidApps.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (String entry : entries) {
                kidApps.addApp(kidId, entry, status);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public final synchronized void insertKidMedia(String kidId, String mediaId, String status) {
        KidMediaStore kidMedia = kidMediaDao;
        try {
            kidMedia.insertKidMedia(kidId, mediaId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void insertKidMediaList(String kidId, ArrayList<String> mediaIds, String status) {
        KidMediaStore kidMedia = kidMediaDao;
        // Same pattern as insertKidAppList: all media links for the kid are committed together, or
        // none are if an exception escapes the loop.
        SQLiteDatabase writableDatabase = kidMedia.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (String mediaId : mediaIds) {
                kidMedia.insertKidMedia(kidId, mediaId, status);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public final synchronized void insertKidWebsites(String kidId, ArrayList<String> webIds, String status) {
        KidWebsiteStore kidWebsites = kidWebsiteDao;
        // Same all-or-nothing batch pattern, this time for kid website links.
        SQLiteDatabase writableDatabase = kidWebsites.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (String webId : webIds) {
                kidWebsites.insertKidWebsite(kidId, webId, status);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public final synchronized String insertMedia(MediaBucket media) {
        return mediaDao.insertMedia(media);
    }

    /**
     * Returns whatever list the media store's saveAll produces for the given buckets.
     */
    public final synchronized ArrayList insertMediaBuckets(ArrayList buckets) {
        return mediaDao.saveAll(buckets);
    }

    public final synchronized void insertInstantRecently(KidInstantRecently kidInstantRecently) {
        instantRecentlyDao.saveInstantRecently(kidInstantRecently);
    }

    /**
     * Same return contract as insertKid: the new parent row id as text, or "-1" on failure.
     */
    public final synchronized String insertParent(Parent parent) {
        UsageStatsDao parentDao = this.parentDao;
        long insert;
        try {
            ContentValues values = UsageStatsDao.parentToContentValues(parent);
            insert = parentDao.dbHelper.getWritableDatabase().insert("parent", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            insert = -1L;
        }
        return String.valueOf(insert);
    }

    public final synchronized void saveTimeLimit(String kidId, HashMap limits) {
        timeLimitDao.saveTimeLimits(kidId, limits);
    }

    /**
     * CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and inserts this one
     * in its place, so saving the same suggestion twice does not fail. Any other failure is
     * printed and the caller gets no result.
     */
    public final synchronized void insertUrlSuggestion(UrlSuggestion suggestion) {
        KidProfileDao urlSuggestionDao = this.urlSuggestionDao;
        try {
            ContentValues values = KidProfileDao.suggestionToValues(suggestion);
            urlSuggestionDao.dbHelper.getWritableDatabase().insertWithOnConflict("url_suggestions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized String insertWebsite(WebsiteObject website) {
        return websiteDao.insertWebsite(website);
    }

    /**
     * The active flag is matched as the text 'TRUE', so a row whose flag holds any other text is
     * not returned. getActiveKidId uses the same test.
     */
    public final synchronized Kid getActiveKid() {
        return KidProfileDao.valuesToKid(DatabaseQueries.queryRow(kidDao.dbHelper.getReadableDatabase(), "kid", "is_active = 'TRUE'", null, "is_active = 'TRUE'",
                "is_active = 'TRUE'"));
    }

    public final synchronized ArrayList getMediaBuckets() {
        return mediaDao.getMedia();
    }

    public final synchronized AppObject getApp(String entry) {
        return appDao.getApp(entry);
    }

    /**
     * The id is bound as a ? argument, so it is never spliced into the SQL text.
     */
    public final synchronized Kid getKidById(String kidId) {
        KidProfileDao kids = kidDao;
        String[] args = {kidId};
        return KidProfileDao.valuesToKid(DatabaseQueries.queryRow(kids.dbHelper.getReadableDatabase(), "kid", "_id = ?", args, null, null));
    }

    public final synchronized Kid getKidByRemoteId(String remoteId) {
        KidProfileDao kids = kidDao;
        String[] args = {remoteId};
        return KidProfileDao.valuesToKid(DatabaseQueries.queryRow(kids.dbHelper.getReadableDatabase(), "kid", "remote_id = ?", args, null, null));
    }

    /**
     * Reads every kid row and converts each ContentValues into a Kid in the same order.
     */
    public final synchronized ArrayList<Kid> getAllKids() {
        ArrayList rows = DatabaseQueries.queryValuesList(kidDao.dbHelper.getReadableDatabase(), "kid", null, "created,birthday", null, null);
        ArrayList<Kid> kids;
        // A null result from the query is passed on as null rather than as an empty list, so
        // callers must handle both.
        if (rows == null) {
            kids = null;
        } else {
            kids = new ArrayList<>();
            for (ContentValues values : (ArrayList<ContentValues>) rows) {
                kids.add(KidProfileDao.valuesToKid(values));
            }
        }
        return kids;
    }

    public final synchronized WebsiteObject getWebsiteByRemoteId(String remoteId) {
        ContentRepository websiteDao = this.websiteDao;
        String[] args = {remoteId};
        // Reads through the website store's backend, cast to DatabaseHelper, and converts the
        // matching row into a WebsiteObject.
        return ContentRepository.valuesToWebsite(DatabaseQueries.queryRow(((DatabaseHelper) websiteDao.backend).getReadableDatabase(), "websites", "remote_id = ?", args, null, null));
    }

    /**
     * The kid setters below all follow this shape: one column updated on the row whose _id
     * matches. When no row matches, nothing changes and nothing is reported. Exceptions are
     * printed, not thrown.
     */
    public final synchronized void setDesktopTheme(String kidId, String theme) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("desktop_theme", theme);
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value and the number joined by a colon through setKidBackground. For example,
     * value "sky" with number 3 is stored as "sky:3".
     */
    public final synchronized void saveKidValueIndexed(int number, String kidId, String value) {
        kidDao.setKidBackground(kidId, value + ":" + number);
    }

    /**
     * Not wrapped in try/catch, so SQLite exceptions reach the caller, unlike the setters. Rows in
     * kid_apps for this entry are cleared by the separate deleteKidApp.
     */
    public final synchronized void deleteApp(String entry) {
        AppDao apps = appDao;
        String[] args = {entry};
        apps.dbHelper.getWritableDatabase().delete("apps", "entry = ?", args);
    }

    /**
     * Takes the time before the kid id, the reverse of most other methods here.
     */
    public final synchronized void setLastLogoutTime(long time, String kidId) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("last_logout_time", Long.valueOf(time));
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void deleteKidApp(String entry) {
        KidAppDao kidApps = kidAppDao;
        String[] args = {entry};
        kidApps.dbHelper.getWritableDatabase().delete("kid_apps", "app_entry = ?", args);
    }

    public final synchronized void setLoginTheme(String kidId, String theme) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("login_theme", theme);
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends % so LIKE matches every entry that starts with the prefix. For example,
     * "com.example" becomes "com.example%" and matches "com.example.game". A % or _ inside the
     * prefix also acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
     */
    public final synchronized void deleteKidAppsByPrefix(String prefix) {
        KidAppDao kidApps = kidAppDao;
        String[] args = {prefix + "%"};
        kidApps.dbHelper.getWritableDatabase().delete("kid_apps", "app_entry LIKE ?", args);
    }

    public final synchronized void setKidRemoteId(String localId, String remoteId) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {localId};
            ContentValues values = new ContentValues();
            values.put("remote_id", remoteId);
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same prefix match as deleteKidAppsByPrefix, applied to the apps table's entry column.
     */
    public final synchronized void deleteAppsByPrefix(String prefix) {
        AppDao apps = appDao;
        String[] args = {prefix + "%"};
        apps.dbHelper.getWritableDatabase().delete("apps", "entry LIKE ?", args);
    }

    /**
     * The count is stored as an Integer in session_length; getSessionLength reads it back through
     * queryLong.
     */
    public final synchronized void setSessionLength(int minutes, String kidId) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("session_length", Integer.valueOf(minutes));
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all of one kid's app links by kid_id. deleteKidApp removes one app from every kid
     * instead.
     */
    public final synchronized void deleteKidAppsOfKid(String kidId) {
        KidAppDao kidApps = kidAppDao;
        String[] args = {kidId};
        kidApps.dbHelper.getWritableDatabase().delete("kid_apps", "kid_id = ?", args);
    }

    public final synchronized void setSessionTimes(int sessions, String kidId) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("session_times", Integer.valueOf(sessions));
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to kid_apps_drag through the kid app store's helper. Every store here reaches the
     * same database, so any of their helpers can reach this table.
     */
    public final synchronized void deleteKidAppsDrag(String kidId) {
        KidAppDao kidApps = kidAppDao;
        String[] args = {kidId};
        kidApps.dbHelper.getWritableDatabase().delete("kid_apps_drag", "kid_id = ?", args);
    }

    /**
     * Writes the same "value:number" text through setKidBackground as saveKidValueIndexed. For
     * example, "sky" and 2 become "sky:2".
     */
    public final synchronized void saveKidValueNumbered(int number, String kidId, String value) {
        kidDao.setKidBackground(kidId, value + ":" + number);
    }

    /**
     * Uses execSQL with the kid id bound as an argument. Any failure is dropped without even being
     * printed.
     */
    public final synchronized void deleteUsageStats(String kidId) {
        UsageStatsDao usageStats = usageStatsDao;
        String sql = "delete from kid_app_usage_stats where kid_id=?";
        try {
            usageStats.dbHelper.getWritableDatabase().execSQL(sql, new Object[]{kidId});
        } catch (Exception e) {}
    }

    public final synchronized void setTimeLimitMode(String kidId, String mode) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("time_limit_mode", mode);
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every media link of one kid; deleteKidMediaByMedia removes one media item from all
     * kids.
     */
    public final synchronized void deleteKidMedia(String kidId) {
        KidMediaStore kidMedia = kidMediaDao;
        String[] args = {kidId};
        kidMedia.dbHelper.getWritableDatabase().delete("kid_media", "kid_id = ?", args);
    }

    public final synchronized void setWebAccessMode(String kidId, String mode) {
        KidProfileDao kids = kidDao;
        try {
            String[] args = {kidId};
            ContentValues values = new ContentValues();
            values.put("web_access_mode", mode);
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all suggestions of one kid, while deleteUrlSuggestion removes a single kid and URL
     * pair.
     */
    public final synchronized void deleteUrlSuggestions(String kidId) {
        KidProfileDao urlSuggestionDao = this.urlSuggestionDao;
        String[] args = {kidId};
        urlSuggestionDao.dbHelper.getWritableDatabase().delete("url_suggestions", "kid_id = ?", args);
    }

    /**
     * Works in two steps: it reads the parent row's _id, then updates the password on that row.
     * Because the method is synchronized, other calls through this object cannot run between the
     * lookup and the update.
     */
    public final synchronized void setParentPassword(String password) {
        String[] args = new String[1];
        UsageStatsDao parentDao = this.parentDao;
        try {
            String[] columns = {"_id"};
            args[0] = DatabaseQueries.queryString(parentDao.dbHelper.getReadableDatabase(), "parent", "_id", null, columns, null);
            ContentValues values = new ContentValues();
            values.put("longin_password", password);
            parentDao.dbHelper.getWritableDatabase().update("parent", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the kid's website links; deleteKidWebsiteByWeb clears one website's links across all
     * kids.
     */
    public final synchronized void deleteKidWebsites(String kidId) {
        KidWebsiteStore kidWebsites = kidWebsiteDao;
        String[] args = {kidId};
        kidWebsites.dbHelper.getWritableDatabase().delete("kid_websites", "kid_id = ?", args);
    }

    /**
     * Goes through the website store's backend cast to DatabaseHelper, like the other website
     * methods.
     */
    public final synchronized void setWebsiteRemoteId(String webId, String remoteId) {
        ContentRepository websiteDao = this.websiteDao;
        try {
            String[] args = {webId};
            ContentValues values = new ContentValues();
            values.put("remote_id", remoteId);
            ((DatabaseHelper) websiteDao.backend).getWritableDatabase().update("websites", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try/catch, so a failing delete throws to the caller. kid_media rows for this id are
     * cleared by deleteKidMediaByMedia.
     */
    public final synchronized void deleteMedia(String mediaId) {
        ContentRepository media = mediaDao;
        String[] args = {mediaId};
        ((DatabaseHelper) media.backend).getWritableDatabase().delete("media", "_id = ?", args);
    }

    public final synchronized void setActiveKid(String kidId) {
        kidDao.setActiveKid(kidId);
    }

    public final synchronized void deleteKidMediaByMedia(String mediaId) {
        KidMediaStore kidMedia = kidMediaDao;
        String[] args = {mediaId};
        kidMedia.dbHelper.getWritableDatabase().delete("kid_media", "media_id = ?", args);
    }

    /**
     * Stores String.valueOf(value), which is lowercase "true" or "false". Reading it back with
     * Boolean.valueOf ignores case, so an older "TRUE" also reads as true.
     */
    public final synchronized void setBooleanSetting(String key, boolean value) {
        String text = "FALSE";
        try {
            text = String.valueOf(value);
        } catch (Exception e) {}
        settingsDao.putSetting(key, text);
    }

    /**
     * Removes every time-limit row of the kid in one delete.
     */
    public final synchronized void deleteTimeLimit(String kidId) {
        TimeLimitStore timeLimitDao = this.timeLimitDao;
        String[] args = {kidId};
        timeLimitDao.dbHelper.getWritableDatabase().delete("time_limit", "kid_id = ?", args);
    }

    public final synchronized void setSetting(String key, String value) {
        settingsDao.putSetting(key, value);
    }

    /**
     * Both the kid id and the URL must match, so the same URL saved for another kid is kept.
     */
    public final synchronized void deleteUrlSuggestion(UrlSuggestion suggestion) {
        KidProfileDao urlSuggestionDao = this.urlSuggestionDao;
        String[] args = {suggestion.getKidId(), suggestion.getUrl()};
        urlSuggestionDao.dbHelper.getWritableDatabase().delete("url_suggestions", "kid_id = ? AND url = ?", args);
    }

    /**
     * Renames the folder on the kid_apps_drag rows that match both the kid and the md5 value. It
     * writes through the kid store's helper, which reaches the same database.
     */
    public final synchronized void setKidAppFolder(Kid kid, String folderName, String md5) {
        KidProfileDao kids = kidDao;
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", folderName);
            String[] args = {kid.getId(), md5};
            kids.dbHelper.getWritableDatabase().update("kid_apps_drag", values, "kid_id = ? AND md5 = ? ", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only from websites; kid_websites links are removed with deleteKidWebsiteByWeb.
     */
    public final synchronized void deleteWebsite(String webId) {
        ContentRepository websiteDao = this.websiteDao;
        String[] args = {webId};
        ((DatabaseHelper) websiteDao.backend).getWritableDatabase().delete("websites", "_id = ?", args);
    }

    /**
     * Rewrites every column that kidToValues produces on the row whose _id equals kid.getId(). If
     * the kid has no stored id, no row is matched.
     */
    public final synchronized void updateKid(Kid kid) {
        KidProfileDao kids = kidDao;
        try {
            ContentValues values = KidProfileDao.kidToValues(kid);
            String[] args = {kid.getId()};
            kids.dbHelper.getWritableDatabase().update("kid", values, "_id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void deleteKidWebsiteByWeb(String webId) {
        KidWebsiteStore kidWebsites = kidWebsiteDao;
        String[] args = {webId};
        kidWebsites.dbHelper.getWritableDatabase().delete("kid_websites", "web_id = ?", args);
    }

    public final synchronized void updateMedia(MediaBucket media) {
        mediaDao.updateMedia(media);
    }

    /**
     * Returns only the _id of the kid whose is_active text is 'TRUE', without building a Kid
     * object.
     */
    public final synchronized String getActiveKidId() {
        KidProfileDao kids = kidDao;
        String[] columns = {"_id"};
        return DatabaseQueries.queryString(kids.dbHelper.getReadableDatabase(), "kid", "_id", "is_active = 'TRUE'", columns, null);
    }

    public final synchronized void updateWebsite(WebsiteObject website) {
        websiteDao.updateWebsite(website);
    }

    /**
     * Boolean.valueOf returns true only for "true" in any case, and false for null or any other
     * text. A missing key or "yes" therefore reads as false.
     */
    public final synchronized boolean getBooleanSetting(String key) {
        String text = settingsDao.getSetting(key);
        try {
            return Boolean.valueOf(text);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The default is used only when the setting is absent. A stored "1" or "yes" still returns
     * false, not the default.
     */
    public final synchronized boolean getBooleanSettingOrDefault(String key, boolean defaultValue) {
        String text = settingsDao.getSetting(key);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Boolean.valueOf(text);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Reads the stored logout time of the kid given by id through queryLong.
     */
    public final synchronized long getLastLogoutTime(String kidId) {
        KidProfileDao kids = kidDao;
        String[] columns = {"last_logout_time"};
        String[] args = {kidId};
        return DatabaseQueries.queryLong(kids.dbHelper.getReadableDatabase(), columns, "last_logout_time", args);
    }

    public final synchronized int getSessionLength(String kidId) {
        KidProfileDao kids = kidDao;
        String[] columns = {"session_length"};
        String[] args = {kidId};
        // The long from queryLong is narrowed to int, so a value outside int range would wrap
        // around.
        return (int) DatabaseQueries.queryLong(kids.dbHelper.getReadableDatabase(), columns, "session_length", args);
    }

    public final synchronized int getSessionTimes(String kidId) {
        KidProfileDao kids = kidDao;
        String[] columns = {"session_times"};
        String[] args = {kidId};
        return (int) DatabaseQueries.queryLong(kids.dbHelper.getReadableDatabase(), columns, "session_times", args);
    }

    /**
     * Returns the stored mode text for the kid, or whatever queryString returns when no row
     * matches.
     */
    public final synchronized String getTimeLimitMode(String kidId) {
        KidProfileDao kids = kidDao;
        String[] columns = {"time_limit_mode"};
        String[] args = {kidId};
        return DatabaseQueries.queryString(kids.dbHelper.getReadableDatabase(), "kid", "time_limit_mode", "_id = ?", columns, args);
    }

    public final synchronized String getWebAccessMode(String kidId) {
        KidProfileDao kids = kidDao;
        String[] columns = {"web_access_mode"};
        String[] args = {kidId};
        return DatabaseQueries.queryString(kids.dbHelper.getReadableDatabase(), "kid", "web_access_mode", "_id = ?", columns, args);
    }

    /**
     * Returns the store's list of the kid's websites filtered by the given status.
     */
    public final synchronized ArrayList getKidWebsites(String kidId, String status) {
        return kidWebsiteDao.loadKidWebsites(kidId, status);
    }

    /**
     * Same unfiltered lookup as the first step of setParentPassword.
     */
    public final synchronized String getParentId() {
        UsageStatsDao parentDao = this.parentDao;
        String[] columns = {"_id"};
        return DatabaseQueries.queryString(parentDao.dbHelper.getReadableDatabase(), "parent", "_id", null, columns, null);
    }

    // Other names the screens use for the members above; each one calls the member it names.

    public final synchronized Kid getParentAccount() {
        // Returns the active kid row, the same result as getActiveKid.
        return getActiveKid();
    }

    public final synchronized String prepareDynamicAuth() {
        // Returns the stored parent password, the same result as getParentPassword.
        return getParentPassword();
    }

    /**
     * Opens the database, so that it is created or upgraded before the screen reads it.
     */
    public final synchronized void init() {
        // Goes through kidDao's helper, the one shared by every store, so opening it once covers
        // all tables.
        kidDao.dbHelper.getWritableDatabase();
    }
}
