package com.ralnoro.utils;

import app.util.FileUtil;

/** Deletes a file, or a folder with what it holds. */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteFile(String path) {
        return path != null && FileUtil.delete(path);
    }

    public static boolean deleteFolder(String path) {
        return path != null && FileUtil.delete(path);
    }
}
