package com.ralnoro.iwawahome2.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

/**
 * Media store entries of deleted files.
 */
public final class MediaUtils {

    /** Removes the media store entries of every file under the folder path (ending in a separator). */
    public static void deleteMedia(ContentResolver resolver, String folderPath) {
        resolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{folderPath + "%"});
    }
}
