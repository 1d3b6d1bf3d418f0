package app.config.xml;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * MediaStore helpers. Media kinds: 0 audio, 1 video, 2 image. A bucket id is the MediaStore one:
 * the hash code of the lower-cased folder path without its trailing separator.
 */
public final class FileUtils {

    /** One prepared MediaStore query; run it with query. */
    public static final class MediaQuery {
        public final Uri uri;
        public final String[] projection;
        public final String selection;
        public final String[] selectionArgs;
        public final String sortOrder;

        public MediaQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }

        public Cursor query(ContentResolver resolver) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    public static Uri contentUri(int kind) {
        if (kind == 0) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if (kind == 1) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static int getBucketId(String path) {
        String dir = path;
        while (dir.length() > 1 && dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir.toLowerCase(Locale.ROOT).hashCode();
    }

    /** The folder of a file, with a trailing separator. */
    public static String getParentPath(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null ? File.separator : parent.getAbsolutePath() + File.separator;
    }

    public static String resolvePath(String filePath) {
        return new File(filePath).getAbsolutePath();
    }

    /** The name of the folder that holds a file. */
    public static String getFolderName(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null ? null : parent.getName();
    }

    public static String getBucketDisplayName(String path) {
        return new File(path).getName();
    }

    /** Everything in one MediaStore table. */
    public static MediaQuery query(int kind, Uri uri) {
        return new MediaQuery(uri, null, null, null, null);
    }

    /** Everything of one kind. */
    public static MediaQuery buildQuery(int kind, String[] projection) {
        return new MediaQuery(contentUri(kind), projection, null, null, null);
    }

    /** Media of one kind in one bucket. */
    public static MediaQuery buildQuery(int kind, String bucketId, String[] projection, String sortOrder) {
        return new MediaQuery(contentUri(kind), projection, "bucket_id = ?", new String[]{bucketId}, sortOrder);
    }

    /** Media of one kind anywhere under a folder (the folder path ends with a separator). */
    public static MediaQuery queryByPath(int kind, String path, String[] projection, String sortOrder) {
        return new MediaQuery(contentUri(kind), projection, "_data LIKE ?", new String[]{path + "%"}, sortOrder);
    }

    public static MediaQuery createQuery(int kind, String path, Uri uri, String sortOrder) {
        return new MediaQuery(uri, null, "_data LIKE ?", new String[]{path + "%"}, sortOrder);
    }

    public static MediaQuery createIdQuery(int kind, String bucketId, Uri uri, String sortOrder) {
        return new MediaQuery(uri, null, "bucket_id = ?", new String[]{bucketId}, sortOrder);
    }

    public static int countMedia(ContentResolver resolver, int kind, String path) {
        Cursor cursor = null;
        try {
            cursor = queryByPath(kind, path, new String[]{"_id"}, null).query(resolver);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Drops the MediaStore rows of one kind under oldDir, whose files now live under newDir.
     */
    public static void deleteMedia(ContentResolver resolver, int kind, String oldDir, String newDir) {
        try {
            resolver.delete(contentUri(kind), "_data LIKE ?", new String[]{oldDir + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
