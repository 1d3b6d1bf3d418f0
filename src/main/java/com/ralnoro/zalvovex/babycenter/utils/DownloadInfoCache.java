package com.ralnoro.zalvovex.babycenter.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralnoro.zalvovex.iwawagames.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The last answer of a baby-center feed (its JSON), kept in a file of the app's files per feed. */
public final class DownloadInfoCache {
    private DownloadInfoCache() {
    }

    public static void saveDownloadInfosToCache(Context context, String json, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cached feed read as the given type, or null when there is none. */
    public static Object getCachedDownloadInfos(Context context, Class<?> type, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        String json = file.exists() ? FileHelper.readFileToString(file) : null;
        return json == null ? null : JSON.parseObject(json, type);
    }
}
