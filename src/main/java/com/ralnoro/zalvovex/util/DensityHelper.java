package com.ralnoro.zalvovex.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's density bucket and a game icon's size in pixels for it (-1 for an unknown bucket). */
public final class DensityHelper {
    private DensityHelper() {
    }

    public static String getDensityName(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static int getIconSize(String density) {
        switch (density) {
            case "ldpi": return 36;
            case "mdpi": return 48;
            case "hdpi": return 72;
            case "xhdpi": return 96;
            case "xxhdpi": return 144;
            case "xxxhdpi": return 192;
            default: return -1;
        }
    }
}
