package app.config.xml;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folder names and paths of the kids' albums. A volume holds the public folders below; a kid's
 * own album is &lt;volume&gt;/&lt;folder&gt;/&lt;kid name&gt;.
 */
public final class AlbumPaths {
    /** Default storage root. */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Photo album folder; kids' albums live under it. */
    public static final String IMAGES = "DCIM/zalvoVex";
    public static final String VIDEOS = "video";
    public static final String AUDIOS = Environment.DIRECTORY_MUSIC;
    public static final String BOOKS = "story";
    public static final String PICTURES = Environment.DIRECTORY_PICTURES;
    public static final String MOVIES = Environment.DIRECTORY_MOVIES;
    /** Folders that the media pickers leave out. */
    public static final String PRIVATE = "Android";
    public static final String HIDDEN = "DCIM/.thumbnails";

    /** The video player's folder list shows the public folder and leaves out the app ones. */
    public static final String appAlbumDir = IMAGES;
    public static final String appVideoDir = VIDEOS;
    public static final String publicVideoDir = MOVIES;
    public static final String BLOCKED_FOLDER = Environment.DIRECTORY_RINGTONES;
    public static final String IGNORED_FOLDER = Environment.DIRECTORY_NOTIFICATIONS;

    /** Drops the characters that a file name may not hold. */
    public static String filterInvalidChars(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /** A folder on a volume. */
    public static File getFolder(Object volume, String folder) {
        return new File(String.valueOf(volume), folder);
    }

    /** A kid's own album inside a folder of a volume. */
    public static File albumDir(Object volume, String kidName, String folder) {
        return new File(getFolder(volume, folder), filterInvalidChars(kidName));
    }

    /** Makes the kid's album folder on a storage root. */
    public static boolean ensureAlbumDir(String root, String kidName) {
        File dir = albumDir(root, kidName, IMAGES);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isStorageAvailable(Context context, String path) {
        return path != null && new File(path).isDirectory()
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)));
    }

    /** Removes the empty album folders left on a storage root; folders that hold files stay. */
    public static void deleteAlbum(String root) {
        deleteEmptyDirs(getFolder(root, IMAGES));
    }

    private static boolean deleteEmptyDirs(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteEmptyDirs(child);
                }
            }
        }
        return dir.delete();
    }
}
