package app.config.xml;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folder names and paths of the kids' albums. A volume holds the public folders below; a kid's
 * own album is &lt;volume&gt;/&lt;folder&gt;/&lt;kid name&gt;. Callers name the same folders
 * differently, so several names below hold one value.
 */
public final class AlbumPaths {
    /** Default storage root. */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String rootDir = ROOT;
    public static final String rootPath = ROOT;
    public static final String defaultAlbum = ROOT;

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

    public static final String directoryName = IMAGES;
    public static final String folderName = IMAGES;
    public static final String suffix = IMAGES;
    public static final String albumFolder = IMAGES;
    public static final String albumDir = IMAGES;
    public static final String ALBUM_DIR = IMAGES;
    public static final String DIR_NAME_ALBUM = IMAGES;
    public static final String PHOTO_DIR = IMAGES;
    public static final String publicAlbumDir = IMAGES;
    public static final String appAlbumDir = IMAGES;
    public static final String videoDir = VIDEOS;
    public static final String VIDEO_DIR = VIDEOS;
    public static final String appVideoDir = VIDEOS;
    public static final String publicVideoDir = MOVIES;
    public static final String musicDir = AUDIOS;
    public static final String MUSIC_DIR = AUDIOS;
    public static final String PUBLIC_MUSIC_FOLDER = AUDIOS;
    public static final String BOOK_DIR = BOOKS;
    public static final String pictureDir = PICTURES;
    public static final String PICTURES_DIR = PICTURES;
    public static final String DIR_NAME_PUBLIC_PICTURES = PICTURES;
    public static final String PRIVATE_DIR = PRIVATE;
    public static final String excludedDir1 = PRIVATE;
    public static final String DIR_NAME_PAGES_PRIVATE = PRIVATE;
    public static final String HIDDEN_DIR = HIDDEN;
    public static final String excludedDir2 = HIDDEN;
    public static final String DIR_NAME_PAGES_PUBLIC = HIDDEN;
    public static final String BLOCKED_FOLDER = Environment.DIRECTORY_RINGTONES;
    public static final String IGNORED_FOLDER = Environment.DIRECTORY_NOTIFICATIONS;

    /** Drops the characters that a file name may not hold. */
    public static String filterInvalidChars(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    public static String toFileName(String name) {
        return filterInvalidChars(name);
    }

    /** A folder on a volume. */
    public static File getFolder(Object volume, String folder) {
        return new File(String.valueOf(volume), folder);
    }

    public static File getDir(Object volume, String folder) {
        return getFolder(volume, folder);
    }

    public static File getDirectory(Object volume, String folder) {
        return getFolder(volume, folder);
    }

    public static File getAlbumDir(Object volume, String folder) {
        return getFolder(volume, folder);
    }

    public static File volumeResolveSubDir(Object volume, String folder) {
        return getFolder(volume, folder);
    }

    public static File getDefaultDir(Object volume, String folder) {
        return getFolder(volume, folder);
    }

    /** A kid's own album inside a folder of a volume. */
    public static File albumDir(Object volume, String kidName, String folder) {
        return new File(getFolder(volume, folder), toFileName(kidName));
    }

    public static File getKidDir(Object volume, String kidName, String folder) {
        return albumDir(volume, kidName, folder);
    }

    public static File getUserFolder(Object volume, String kidName, String folder) {
        return albumDir(volume, kidName, folder);
    }

    /** Makes the kid's album folder on a storage root. */
    public static boolean ensureAlbumDir(String root, String kidName) {
        File dir = albumDir(root, kidName, folderName);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean setKidName(String root, String kidName) {
        return ensureAlbumDir(root, kidName);
    }

    public static boolean renameAlbum(String root, String kidName) {
        return ensureAlbumDir(root, kidName);
    }

    public static boolean isStorageAvailable(Context context, String path) {
        return path != null && new File(path).isDirectory()
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)));
    }

    public static boolean albumExists(Context context, String root) {
        return isStorageAvailable(context, root);
    }

    /** Removes the empty album folders left on a storage root; folders that hold files stay. */
    public static void deleteAlbum(String root) {
        deleteEmptyDirs(getFolder(root, folderName));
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
