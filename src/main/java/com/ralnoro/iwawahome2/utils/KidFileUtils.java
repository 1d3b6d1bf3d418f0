package com.ralnoro.iwawahome2.utils;

import java.io.File;

import app.config.xml.AlbumPaths;

/**
 * A kid's own folder on a storage root (the album folder that KidSyncThread makes).
 */
public final class KidFileUtils {

    public static File getKidRoot(String rootPath, String kidName) {
        return AlbumPaths.albumDir(rootPath, kidName, AlbumPaths.IMAGES);
    }

    /** Deletes the kid's folder on this root with everything in it. */
    public static void deleteUserEnvironment(String rootPath, String kidName) {
        delete(getKidRoot(rootPath, kidName));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
