// Stand-in for xUtils3's LogUtil: writes to the Android log.
package org.xutils.common.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d("xUtils", msg);
    }

    public static void e(String msg) {
        Log.e("xUtils", msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", msg, tr);
    }
}
