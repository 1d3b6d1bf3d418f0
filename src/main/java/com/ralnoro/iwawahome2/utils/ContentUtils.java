package com.ralnoro.iwawahome2.utils;

import android.content.ContentResolver;

import app.config.xml.FileUtils;

/**
 * MediaStore upkeep for a kid's album folder: after a move, or a delete, the rows of the audio,
 * video and image files under the old folder are dropped.
 */
public final class ContentUtils {
    public static void copyFiles(ContentResolver resolver, String src, String dest) {
        for (int kind = 0; kind < 3; kind++) {
            FileUtils.deleteMedia(resolver, kind, src, dest);
        }
    }

    public static void deleteFiles(ContentResolver resolver, String dir) {
        copyFiles(resolver, dir, null);
    }
}
