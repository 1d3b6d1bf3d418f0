/*
 * Reads the SDK extension versions for Android 11 and 12, and sets how a window's hidden system
 * bars come back.
 */
package app.callbacks;

import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

/**
 * SdkExtensions needs API 30 or later.
 */
public final class SdkExtensionHelper {

    public static int getExtension30Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    public static int getExtension31Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }

    public static void setSystemBarsBehaviorDefault(WindowInsetsController controller) {
        // With this behavior, a swipe shows hidden bars briefly, and they hide again on their own.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
