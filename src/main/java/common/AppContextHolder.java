package common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;

import java.util.Date;

/**
 * Process-wide holder: the application context (set by the Application), the double-click guard,
 * free storage, the EMUI ROM version and the time-lock check.
 */
public final class AppContextHolder {
    public static Context context;

    /** Time of the last accepted click, and 1 once a click was taken. */
    public static long lastClickTime;
    public static int clickState;

    /** Free megabytes on the external storage. */
    public static long getFreeSpace() {
        try {
            return Environment.getExternalStorageDirectory().getUsableSpace() / (1024L * 1024L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /** The EMUI ROM version, such as "EmotionUI_3.1", or "" on other ROMs. */
    @SuppressLint("PrivateApi")
    public static String getRomVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.build.version.emui", "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares the numbers of two versions part by part, ignoring any text before the first
     * digit: "EmotionUI_3.0.1" is above "EmotionUI_3.0" and below "EmotionUI_3.1".
     */
    public static int compareVersion(String first, String second) {
        String[] a = first.replaceFirst("^[^0-9]*", "").split("[^0-9]+");
        String[] b = second.replaceFirst("^[^0-9]*", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** Seconds from a time until now; a missing time counts as now. */
    public static long secondsSince(Date start) {
        return start == null ? 0L : (System.currentTimeMillis() - start.getTime()) / 1000L;
    }

    /** A time lock holds while it has no end (duration -1) or its minutes have not run out. */
    public static boolean isLocked(KidTimeLock lock) {
        if (lock == null) {
            return false;
        }
        return lock.getDuration() == -1L || secondsSince(lock.getStartTime()) < lock.getDuration() * 60L;
    }
}
