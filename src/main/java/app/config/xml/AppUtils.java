/*
 * Static helpers for the home screen: decoding a bitmap from a file path, resolving R.string
 * entries by field name with the name itself as fallback, and turning stored folder names into
 * display text. They also pick a camera resolution from a list, check whether a fixed bridge
 * package is installed, and supply the default internal shortcut keys. resolveFolderName builds on
 * resolveString, and a lazily created shared instance is available through getInstance.
 */
package app.config.xml;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralnoro.zalvovex.iwawahome.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class AppUtils {
    public static AppUtils instance;

    /**
     * Returns null when the path is null, the file is missing, or opening or decoding fails;
     * try-with-resources closes the stream on every path.
     */
    public static Bitmap decodeFile(String fileName) {
        if (fileName != null) {
            File imagePath = new File(fileName);
            if (imagePath.exists()) {
                try (FileInputStream fis = new FileInputStream(imagePath)) {
                    return BitmapFactory.decodeStream(fis);
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Looks up the int constant of the named field in R.string by reflection. If the field is
     * missing, id stays -1 and the name is returned unchanged; for example, "untitled_folder"
     * yields its localized text, while "My Folder" comes back as is.
     */
    public static String resolveString(Context context, String fieldName) {
        int id = -1;
        try {
            Field field = R.string.class.getDeclaredField(fieldName);
            id = field.getInt(field);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (id == -1) {
            return fieldName;
        } else {
            return context.getResources().getString(id);
        }
    }

    public static String resolveFolderName(Context context, String folderName) {
        String result;
        if (folderName == null) {
            result = AppUtils.resolveString(context, "untitled_folder");
        } else {
            result = folderName;
            // Only names containing "foldername" are treated as resource keys; any other name is
            // user text and is returned unchanged.
            if (folderName.contains("foldername")) {
                try {
                    result = AppUtils.resolveString(context, folderName);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * The instance is created on the first call and returned on every later one.
     */
    public static AppUtils getInstance() {
        if (AppUtils.instance == null) {
            AppUtils.instance = new AppUtils();
        }
        return AppUtils.instance;
    }

    /**
     * Works in three passes: an exact width and height match; else the widest size whose aspect
     * ratio is within 0.001 of the request; else the widest size overall. For 1280x720 from
     * [640x480, 1920x1080], there is no exact match, the ratio 1.777 matches 1920x1080, and that
     * is returned. An empty list returns null.
     */
    public static CameraResolution findBestMatch(ArrayList<CameraResolution> sizes, int width, int height) {
        for (CameraResolution size : sizes) {
            if (size.height == height
                    && size.width == width) {
                return size;
            }
        }

        double aspectRatio = width / (double) height;
        CameraResolution bestMatch = null;
        for (CameraResolution size : sizes) {
            double itemRatio = size.width / (double) size.height;
            if (Math.abs(itemRatio - aspectRatio) > 0.001) {
                continue;
            }
            if (bestMatch == null
                    || size.width > bestMatch.width) {
                bestMatch = size;
            }
        }

        if (bestMatch == null) {
            for (CameraResolution size : sizes) {
                if (bestMatch == null
                        || size.width > bestMatch.width) {
                    bestMatch = size;
                }
            }
        }

        return bestMatch;
    }

    public static boolean isBridgeInstalled(Context context) {
        if (TextUtils.isEmpty("com.ralnoro.androidsystembridge")) {
            return false;
        }

        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is mapped to false here.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.ralnoro.androidsystembridge", 0);
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * Keys use the same "package/class" form that AppLoader builds and matches against stored
     * entries.
     */
    public static ArrayList<String> getDefaultShortcuts() {
        ArrayList<String> shortcuts = new ArrayList<>();
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.ui.KidThemeSelectActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.browser.BrowserActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.CameraActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.music.FolderSelectActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.calculator.CalculatorActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel01Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel02Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel03Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel04Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel05Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel06Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel21Activity");
        shortcuts.add("com.ralnoro.zalvovex.iwawahome/com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoActivity");
        return shortcuts;
    }
}
