package com.ralnoro.iwawahome2.apps;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.config.xml.FileUtils;

/**
 * The device's MediaStore for tests ("media" authority): audio, video and image tables in an
 * in-memory database. An insert without _data gets the file path from relative_path and
 * _display_name, as the platform does; the bucket columns come from the path.
 */
public class TestMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
            + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, album_id INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, orientation INTEGER, width INTEGER,"
            + " height INTEGER, _size INTEGER, relative_path TEXT, artist TEXT, album TEXT)";
    private SQLiteDatabase db;

    /** Registers the provider, with the device's external storage mounted; returns it. */
    public static TestMediaStore install() {
        Environment.getExternalStorageDirectory().mkdirs();
        android.os.storage.StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class);
        org.robolectric.Shadows.shadowOf(storage).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** Writes a file of a kind's table (audio, video, images) and its row; returns the row's uri. */
    public static Uri add(String table, File file, long duration) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("duration", duration);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/" + table + "/media"), values);
    }

    /** The parent ticks the folder named name on an add-folder screen (GalleryAdd, MusicAdd, VideoAdd); leaving saves it. */
    public static void parentTicks(Class<? extends Activity> screen, String name) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen).setup();
        Activity add = controller.get();
        android.widget.ListView list = add.findViewById(com.ralnoro.zalvovex.iwawahome.R.id.lst_media);
        // the screen's scan runs on the app's thread pool
        com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(com.ralnoro.zalvovex.iwawahome.R.id.txt_name)).getText().toString().startsWith(name)) {
                ((android.widget.CheckBox) row.findViewById(com.ralnoro.zalvovex.iwawahome.R.id.chk_auth)).setChecked(true);
            }
        }
        controller.pause().stop().destroy();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video", "images"}) {
            db.execSQL("CREATE TABLE " + table + COLUMNS);
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String where = selection;
        if (uri.getPathSegments().size() > 3) {
            where = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table(uri), projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path")), row.getAsString("_display_name")).getAbsolutePath());
        }
        String path = row.getAsString("_data");
        row.put("bucket_id", String.valueOf(FileUtils.getBucketId(new File(path).getParent())));
        row.put("bucket_display_name", new File(path).getParentFile().getName());
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String where = uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : selection;
        return db.delete(table(uri), where, uri.getPathSegments().size() > 3 ? null : args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
