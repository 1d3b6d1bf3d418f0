/*
 * Creates and migrates the app's SQLite schema through the SQLiteOpenHelper callbacks. onCreate
 * builds every table and view of the current schema in one pass. onUpgrade walks each version step
 * from the stored version up to the requested one and applies that step's changes: new columns and
 * tables, seeded app rows granted to every existing kid, removed rows, files and tables, and
 * preference flags. Seeding goes through AppDbUtil and KidAppDao using the upgrade's own database
 * handle. Several steps read the static appContext, so it has to be assigned before an older
 * database is opened.
 */
package app.data;

import app.config.xml.AlbumPaths;
import app.config.xml.ConfigLoader;
import app.config.xml.FileUtils;
import app.config.xml.PrefsStore;
import app.util.FileUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.ZalvovexDefaultApp;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.AppCategory;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.io.File;
import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Upgrade steps 6, 7, 10, 12 and 16 read this field, and nothing here assigns it. Steps 12 and
     * 16 call methods on it outside any catch, so a null context there aborts the upgrade.
     */
    public static Context appContext;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.d("e", "onCreate...");
        db.execSQL("CREATE TABLE IF NOT EXISTS parent (_id INTEGER PRIMARY KEY AUTOINCREMENT,first_name TEXT,middle_name TEXT,last_name TEXT,email TEXT,language TEXT,longin_password TEXT,super_password TEXT);");
        // is_active is stored as the text 'FALSE' or other text, not as an integer. created
        // defaults to the local time at insert. Other tables store the kid id as TEXT even though
        // _id here is an INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS kid (_id INTEGER PRIMARY KEY AUTOINCREMENT,parent_id TEXT,first_name TEXT,middle_name TEXT,last_name TEXT,gender TEXT,avatar TEXT,birthday TEXT,password_type TEXT,password TEXT,background TEXT,desktop_theme TEXT,login_theme TEXT,web_access_mode TEXT DEFAULT 'NONE',time_limit_mode TEXT DEFAULT 'DAILY',session_length INTEGER,session_times INTEGER,last_logout_time BIGINT,is_active TEXT NOT NULL DEFAULT 'FALSE',desktop_icon_size TEXT,identification TEXT,remote_id TEXT,created TimeStamp DEFAULT(datetime('now', 'localtime')));");
        // apps is keyed by its entry string. kid_apps keeps one status per (kid, entry) pair, so
        // writing a second status for the same pair conflicts rather than adding a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS apps(entry TEXT PRIMARY KEY,name TEXT,icon TEXT,is_native INTEGER,category TEXT,description TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_apps(kid_id TEXT,app_entry TEXT,status TEXT, PRIMARY KEY (kid_id,app_entry));");
        // No primary key is declared, so nothing stops several rows for the same kid and entry.
        // app_entry has no declared type.
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_apps_drag(kid_id TEXT, name TEXT, md5 TEXT, folder_name TEXT,appiconurl TEXT,isfolder BLOB,app_classname TEXT,app_entry);");
        db.execSQL("CREATE TABLE IF NOT EXISTS websites(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,thumbnail TEXT,favicon TEXT,remote_id TEXT);");
        // web_id holds websites._id as TEXT. The composite key allows one status row per site per
        // kid.
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_websites(web_id TEXT,kid_id TEXT,status TEXT,moststart INTEGER,PRIMARY KEY (web_id,kid_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS time_limit (kid_id TEXT,day_name TEXT,ctrl_mode TEXT,global_ctrl_enable TEXT,start_time TEXT,end_time TEXT,session_ctrl_enable TEXT,session_length INTEGER,session_rest_length INTEGER,session_times INTEGER, PRIMARY KEY (kid_id,day_name));");
        // One value per key. Upgrade steps 11 and 15 write here with CONFLICT_REPLACE, so an
        // existing value for the same key is overwritten.
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY,value TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS url_suggestions (url TEXT, title TEXT, kid_id TEXT, last_access_time BIGINT, PRIMARY KEY (url, kid_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT,bucket_id TEXT,bucket_display_name TEXT,bucket_original_name TEXT,path TEXT,path_type TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_media(kid_id TEXT,media_id TEXT,status TEXT, PRIMARY KEY (kid_id,media_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS app_category_files(file_name TEXT PRIMARY KEY);");
        db.execSQL("CREATE TABLE IF NOT EXISTS default_app_category(package_name TEXT PRIMARY KEY,category TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_app_white_list(kid_id TEXT,package_name TEXT,status TEXT, PRIMARY KEY (kid_id,package_name));");
        // SELECT * over the join exposes both apps.entry and kid_apps.app_entry. Apps with no
        // kid_apps row do not appear in the view.
        db.execSQL("CREATE VIEW IF NOT EXISTS kid_apps_view AS SELECT * FROM apps,kid_apps WHERE (apps.entry = kid_apps.app_entry);");
        db.execSQL("CREATE VIEW IF NOT EXISTS kid_websites_view AS SELECT * FROM websites,kid_websites WHERE (websites._id = kid_websites.web_id);");
        db.execSQL("CREATE VIEW IF NOT EXISTS kid_media_view AS SELECT * FROM media,kid_media WHERE (media._id = kid_media.media_id);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_tv_usage_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, name TEXT, item_count INTEGER, thumbnail_url TEXT, title TEXT, time TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_instant_usage_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, name TEXT, thumbnail_url TEXT, title TEXT, screen_orientation TEXT, channel_id TEXT, account_auth TEXT, time TEXT);");

        // Upgrade step 13 creates these two tables with the same definitions, so a database
        // reaching them by either route has the same columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_app_usage_stats(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, app_entry TEXT, begin_time BIGINT, end_time BIGINT, use_time BIGINT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kid_instant_usage_stats(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, app_entry TEXT, begin_time BIGINT, end_time BIGINT, use_time BIGINT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("e", "onUpgrade...");

        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                // Each statement group has its own catch, so a failing ALTER does not stop the
                // media tables from being created. Errors in the media group are dropped without
                // logging.
                case 1:
                    try {
                        db.execSQL("ALTER TABLE kid ADD COLUMN identification TEXT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT,bucket_id TEXT,bucket_display_name TEXT,bucket_original_name TEXT,path TEXT,path_type TEXT);");
                        db.execSQL("CREATE TABLE IF NOT EXISTS kid_media(kid_id TEXT,media_id TEXT,status TEXT, PRIMARY KEY (kid_id,media_id));");
                        db.execSQL("CREATE VIEW IF NOT EXISTS kid_media_view AS SELECT * FROM media,kid_media WHERE (media._id = kid_media.media_id);");
                    } catch (Exception e) {
                    }
                    break;
                // Adds the category tables. These statements have no catch around them.
                case 2:
                    db.execSQL("CREATE TABLE IF NOT EXISTS app_category_files(file_name TEXT PRIMARY KEY);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS default_app_category(package_name TEXT PRIMARY KEY,category TEXT);");
                    break;
                case 3:
                    // Seeds one AppObject per entry of ConfigLoader.defaultApps, built from its
                    // entry, image URL and folder flag. That static list has to be filled before
                    // this step runs; an empty list seeds nothing.
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_apps_drag(kid_id TEXT, name TEXT, md5 TEXT, folder_name TEXT,appiconurl TEXT,isfolder BLOB,app_classname TEXT,app_entry);");
                    ArrayList<AppObject> appObjects = new ArrayList<>();
                    ArrayList<Kid> kids = AppDbUtil.loadKids(db);

                    ArrayList<ZalvovexDefaultApp> defaultApps = ConfigLoader.defaultApps;
                    for (int j = 0; j < defaultApps.size(); j++) {
                        ZalvovexDefaultApp defaultApp = defaultApps.get(j);

                        AppObject appObject = new AppObject(defaultApp.getEntry(),
                                "", defaultApp.getImgUrl(), true, "NULL", defaultApp.getIsFolder() + "", defaultApp.getIsFolder());
                        // loadKids may return null. In that case apps are saved with no per-kid
                        // status, and the same check recurs in later steps.
                        if (kids != null) {
                            for (int k = 0; k < kids.size(); k++) {
                                appObject.addOrAlterAuthStatus(kids.get(k).getId(), AccessStatus.ENABLE.toString());
                            }
                        }
                        appObjects.add(appObject);
                    }
                    // All seeded apps are saved in a nested transaction. If a save throws, the
                    // exception is caught, but the inner transaction ends without being marked
                    // successful. Under SQLiteDatabase's nesting rules, that marks the enclosing
                    // upgrade transaction to roll back as well.
                    db.beginTransaction();
                    try {
                        for (int k = 0; k < appObjects.size(); k++) {
                            AppDbUtil.saveApp(appObjects.get(k), db);
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }

                    break;
                case 4:
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_app_white_list(kid_id TEXT,package_name TEXT,status TEXT, PRIMARY KEY (kid_id,package_name));");
                    break;
                case 5:
                    // Adds one fixed game entry in the OTHER category and enables it for each kid
                    // loaded from this database.
                    AppObject appObject = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity",
                            "", "frame/skin_default/ic_iwawagame.png", true, AppCategory.OTHER.toString(), "7", 0);
                    kids = AppDbUtil.loadKids(db);
                    if (kids != null) {
                        for (Kid item : kids
                        ) {
                            appObject.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                        }
                    }
                    AppDbUtil.saveApp(appObject, db);
                    break;
                case 6:
                    try {
                        // Sets the new_version preference flag, then recomputes the drag order for
                        // each kid. The whole step sits in one catch, so a failure for one kid
                        // skips the remaining kids.
                        PrefsStore.putBoolean(appContext, "new_version", true);
                        //update kid's app drag order
                        kids = AppDbUtil.loadKids(db);
                        // Lazily creates the shared KidAppDao and binds it to this helper before
                        // publishing it, so other code never sees an instance without a helper.
                        if (KidAppDao.instance == null) {
                            KidAppDao created = new KidAppDao();
                            created.dbHelper = this;
                            KidAppDao.instance = created;
                        }
                        KidAppDao dao = KidAppDao.instance;
                        if (kids != null) {
                            for (Kid kid : kids) {
                                // Passes the in-progress db handle in. SQLiteOpenHelper rejects a
                                // recursive getWritableDatabase call while onUpgrade is running.
                                dao.updateDragApps(db, kid.getId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        // Only records a preference flag; no schema change happens in this step.
                        PrefsStore.putBoolean(appContext, "new_version_7", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        // Wrapped so that a kid table that already has this column does not abort
                        // the upgrade.
                        db.execSQL("ALTER TABLE kid ADD COLUMN desktop_icon_size TEXT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    // Three separate catches, so one failing ALTER does not skip the other two.
                    try {
                        db.execSQL("ALTER TABLE kid ADD COLUMN remote_id TEXT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Unlike onCreate, this column gets no default here, so kid rows that
                        // existed before this step hold null in created.
                        db.execSQL("ALTER TABLE kid ADD COLUMN created TimeStamp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        db.execSQL("ALTER TABLE websites ADD COLUMN remote_id TEXT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    // Builds four channel entries. Channels 02 and 04 are inserted as new apps
                    // enabled for every kid. Channels 03 and 01 are handed to AppDbUtil.updateApp
                    // together with the existing entry each one takes over, plus its new entry,
                    // icon path and name key.
                    final Context context = appContext;
                    AppObject app01 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel01Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel01.png", false, "NULL", "appname_iwawainstantchannel01", 0);
                    AppObject app02 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel02Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel02.png", false, "NULL", "appname_iwawainstantchannel02", 0);
                    AppObject app03 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel03Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel03.png", false, "NULL", "appname_iwawainstantchannel03", 0);
                    AppObject app04 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel04Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel04.png", false, "NULL", "appname_iwawainstantchannel04", 0);
                    kids = AppDbUtil.loadKids(db);
                    if (kids != null) {
                        for (Kid item : kids
                        ) {
                            app02.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                            app04.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                        }
                    }
                    AppDbUtil.saveApp(app02, db);
                    AppDbUtil.saveApp(app04, db);
                    // Passes the old game entry from step 5, the new AppObject, then the
                    // replacement entry, icon path and name key, in that order.
                    AppDbUtil.updateApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity", app03,
                            "com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel03Activity",
                            "frame/skin_default/ic_iwawainstantchannel03.png", "appname_iwawainstantchannel03", db);
                    AppDbUtil.updateApp("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.babycenter.ui.BabyCenterActivity", app01,
                            "com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel01Activity",
                            "frame/skin_default/ic_iwawainstantchannel01.png", "appname_iwawainstantchannel01", db);
                    try {
                        // getExternalFilesDir returns null when shared storage is unavailable. In
                        // that case the folder deletions are skipped, but the table drops below
                        // still run.
                        File externalFilesDir = context.getExternalFilesDir(null);
                        if (externalFilesDir != null) {
                            FileUtil.delete(externalFilesDir.getAbsolutePath() + File.separator + ".download");
                            FileUtil.delete(externalFilesDir.getAbsolutePath() + File.separator + ".games");
                            FileUtil.delete(externalFilesDir.getAbsolutePath() + File.separator + "2babycenter");
                        }
                        // These drops share one catch with the deletions. If one table is missing,
                        // the drops after it are skipped.
                        db.execSQL("drop table babycenter");
                        db.execSQL("drop table kid_avatar");
                        db.execSQL("drop table login_pager");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Writes the marker value that step 16 compares against.
                    PrefsStore.putString(appContext, "counstom_json", "new_version_10");
                    break;
                case 11:
                    System.out.println("onUpgrade");
                    // Adds the video entry in the OTHER category and enables it for each kid, then
                    // removes the older video entry.
                    AppObject appVideo = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoActivity", "", "frame/skin_default/ic_app_tv.png", true, AppCategory.OTHER.toString(),
                            "appname_tv", 0);
                    //add status as enable to all kid
                    kids = AppDbUtil.loadKids(db);
                    if (kids != null) {
                        for (Kid item : kids
                        ) {
                            appVideo.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                        }
                    }
                    AppDbUtil.saveApp(appVideo, db);
                    String oldTvEntry = "com.ralnoro.zalvovex.iwawavideo/com.ralnoro.zalvovex.iwawavideo.activity.WelcomeActivity";
                    String whereClause = "entry = ?";
                    // The same one-element argument array serves all three deletes. The old entry
                    // is removed from apps, kid_apps and kid_apps_drag, leaving no per-kid rows
                    // pointing at it.
                    String[] whereArgs = new String[]{oldTvEntry};
                    db.delete("apps", whereClause, whereArgs);
                    db.delete("kid_apps", "app_entry = ?", whereArgs);
                    db.delete("kid_apps_drag", "app_entry = ?", whereArgs);

                    try {
                        // Forces the home-button lock setting to TRUE, replacing any existing
                        // value for that key.
                        ContentValues values = new ContentValues();
                        values.put("key", "key_lock_home_button");
                        values.put("value", "TRUE");
                        db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    // Clears the showcase preferences file, so its stored state starts empty
                    // again.
                    appContext.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE).edit().clear().apply();
                    // Builds a quoted IN list of seven directories under the external storage
                    // root, each ending in a separator. For a root of /sdcard this gives
                    // ('/sdcard/Movies/', '/sdcard/Music/', … '/sdcard/video/'). Media rows whose
                    // path is not exactly one of these strings are deleted. kid_media rows that
                    // point at deleted ids are left in place and simply drop out of
                    // kid_media_view.
                    StringBuilder sbPath = new StringBuilder("(");
                    String[] prefix = new String[]{"Movies", "Music", "Pictures", "family", "photo", "story", "video"};
                    String prefixPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    for (int j = 0; j < prefix.length; j++) {
                        if (j == 0) {
                            sbPath.append("'");
                        } else {
                            sbPath.append(", '");
                        }
                        sbPath.append(prefixPath);
                        sbPath.append(File.separator);
                        sbPath.append(prefix[j]);
                        sbPath.append(File.separator);
                        sbPath.append("'");
                    }
                    sbPath.append(")");
                    db.delete("media", "path NOT IN " + sbPath.toString(), null);
                    break;
                case 13:
                    // Adds channels 05 and 06 in the OTHER category and enables both for each kid
                    // loaded from this database.
                    AppObject app05 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel05Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel05.png", true, AppCategory.OTHER.toString(), "appname_iwawainstantchannel05", 0);
                    AppObject app06 = new AppObject("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel06Activity",
                            "", "frame/skin_default/ic_iwawainstantchannel06.png", true, AppCategory.OTHER.toString(), "appname_iwawainstantchannel06", 0);
                    kids = AppDbUtil.loadKids(db);
                    if (kids != null) {
                        for (Kid item : kids
                        ) {
                            app05.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                            app06.addOrAlterAuthStatus(item.getId(), AccessStatus.ENABLE.toString());
                        }
                    }
                    AppDbUtil.saveApp(app05, db);
                    AppDbUtil.saveApp(app06, db);
                    //create new table
                    db.execSQL("drop table kid_appcount");
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_app_usage_stats(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, app_entry TEXT, begin_time BIGINT, end_time BIGINT, use_time BIGINT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_instant_usage_stats(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, app_entry TEXT, begin_time BIGINT, end_time BIGINT, use_time BIGINT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_tv_usage_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, name TEXT, item_count INTEGER, thumbnail_url TEXT, title TEXT, time TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS kid_instant_usage_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT, name TEXT, thumbnail_url TEXT, title TEXT, screen_orientation TEXT, channel_id TEXT, account_auth TEXT, time TEXT);");

                    break;
                case 14:
                    try {
                        // Rebuilds parent with the same column list as onCreate by copying the
                        // rows, dropping the old table and renaming the copy. Any failure is
                        // logged and the step is left as far as it got.
                        db.execSQL("CREATE TABLE IF NOT EXISTS parent_temp (_id INTEGER PRIMARY KEY AUTOINCREMENT,first_name TEXT,middle_name TEXT,last_name TEXT,email TEXT,language TEXT,longin_password TEXT,super_password TEXT);");
                        // _id is copied, so the rebuilt rows keep the ids that kid rows refer to.
                        db.execSQL("INSERT INTO parent_temp (_id, first_name, middle_name, last_name, email, language, longin_password, super_password) SELECT _id, first_name, middle_name, last_name, email, language, longin_password, super_password FROM parent");
                        db.execSQL("DROP TABLE parent");
                        db.execSQL("ALTER TABLE parent_temp RENAME TO parent");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    try {
                        try {
                            // The inner catch lets the delete of the obsolete setting key run even
                            // if this insert fails.
                            ContentValues values = new ContentValues();
                            values.put("key", "key_block_unapproved_app_enabled");
                            values.put("value", "TRUE");
                            db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (Exception e) {
                            System.out.println("2e:" + e.getMessage());
                            e.printStackTrace();

                        }
                        String keyClause = "key = ?";
                        String[] keyArgs = new String[]{"key_request_display_over_other_apps"};
                        db.delete("settings", keyClause, keyArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16:
                    // Only the exact marker written by step 10 survives. Any other stored value
                    // under that key is removed from the config preferences. PrefsStore's shared
                    // preferences object is opened first if it has not been loaded yet.
                    if (!"new_version_10".equals(PrefsStore.getString(appContext, "counstom_json"))) {
                        if (PrefsStore.sharedPreferences == null) {
                            PrefsStore.sharedPreferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
                        }
                        PrefsStore.sharedPreferences.edit().remove("counstom_json").apply();
                    }
                    break;
                case 17:
                    // Deletes every media row whose path contains the album name anywhere. The
                    // match uses LIKE with wildcards on both sides, so longer paths containing
                    // that name are removed too.
                    try {
                        String albumName = AlbumPaths.IMAGES;
                        String likeClause = "path LIKE ?";
                        String[] likeArgs = new String[]{"%" + albumName + "%"};
                        db.delete("media", likeClause, likeArgs);
                        // Registers the album's public directory as one RECURSION bucket. Its path
                        // ends with a separator, and its bucket id comes from
                        // FileUtils.getBucketId of that path.
                        String albumPath = Environment.getExternalStoragePublicDirectory(albumName).getAbsolutePath() + File.separator;
                        String bucketId = String.valueOf(FileUtils.getBucketId(albumPath));
                        MediaBucket bucket = new MediaBucket(null, bucketId, albumName, albumName, albumPath, MediaPathType.RECURSION.toString(), 0);
                        bucket.setMediaType(14);
                        ContentRepository repository = new ContentRepository(this);
                        // The id returned for the new media row is granted to each kid with ENABLE
                        // status. CONFLICT_REPLACE overwrites a pair that already exists.
                        String mediaId = repository.insertMediaInto(bucket, db);
                        //NOTE: Add new media files for kids.
                        kids = AppDbUtil.loadKids(db);
                        if (kids != null) {
                            for (Kid item : kids
                            ) {
                                ContentValues kidMedia = new ContentValues();
                                kidMedia.put("kid_id", item.getId());
                                kidMedia.put("media_id", mediaId);
                                kidMedia.put("status", AccessStatus.ENABLE.toString());
                                db.insertWithOnConflict("kid_media", null, kidMedia, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }


    /**
     * appNeedVersion is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade with
     * the stored version. A new migration goes in a case labelled with the previous version: for
     * example, bumping to 19 requires a case 18.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int appNeedVersion) {
        super(context, name, factory, appNeedVersion);
    }
}
