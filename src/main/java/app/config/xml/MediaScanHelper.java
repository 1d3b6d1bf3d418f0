/*
 * Hands the files under a directory to the Android media scanner so they appear in media queries.
 * The context field must be set before scanning, since every scanFile call passes it.
 */
package app.config.xml;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

/**
 * Media scan helper functions.
 */
public final class MediaScanHelper {
    public Context context;

    /**
     * Passes the files of a directory to the media scanner, descending into subdirectories when recursive.
     */
    public final void scanDirectory(String path, boolean recursive) {
        File[] listFiles = new File(path).listFiles();
        // listFiles gives null for a missing or unreadable path, so such a path is skipped
        // silently, and so is an empty folder.
        if (listFiles != null && listFiles.length > 0) {
            ArrayList arrayList = new ArrayList();
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    if (recursive) {
                        scanDirectory(file.getAbsolutePath(), true);
                    }
                } else {
                    arrayList.add(file.getAbsolutePath());
                }
            }
            if (arrayList.size() > 0) {
                // Each directory's files go out in one batch, with no MIME types and no completion
                // callback.
                MediaScannerConnection.scanFile(context, (String[]) arrayList.toArray(new String[0]), null, null);
            }
        }
    }
}
