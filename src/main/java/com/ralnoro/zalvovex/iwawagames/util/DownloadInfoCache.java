package com.ralnoro.zalvovex.iwawagames.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The last game list (its JSON as the server or the built-in file gave it), kept in the app's files. */
public final class DownloadInfoCache {
    private static final String FILE = "iwawagames_cache.json";

    private DownloadInfoCache() {
    }

    public static void saveDownloadInfosToCache(Context context, String json) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The cached list, or null when there is none. */
    public static List<DownloadInfo> getCachedDownloadInfos(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        String json = file.exists() ? FileHelper.readFileToString(file) : null;
        return json == null ? null : JSON.parseArray(json, DownloadInfo.class);
    }
}
