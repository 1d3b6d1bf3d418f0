package app.config.xml;

import android.app.Activity;

import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

/**
 * Applies screen orientation.
 */
public final class OrientationHelper {

    public static OrientationHelper getInstance() {
        if (instance == null) {
            instance = new OrientationHelper();
        }

        return instance;
    }

    public static void applyScreenRotation(Activity activity) {
        int requestedOrientation = activity.getRequestedOrientation();
        // With rotation turned off (default on), any request other than sensor portrait (7) or
        // portrait (1) becomes sensor landscape (6).
        if (!((CrashHandlerApplication) activity.getApplication()).getDataManager().getBooleanSettingOrDefault("key_screen_rotation_enabled", true) && requestedOrientation != 7 && requestedOrientation != 1) {
            requestedOrientation = 6;
        }
        // Sensor requests become their user variants (6 to 11, 7 to 12), so the system rotation
        // lock is respected.
        if (requestedOrientation == 6) {
            requestedOrientation = 11;
        } else if (requestedOrientation == 7) {
            requestedOrientation = 12;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    public static OrientationHelper instance;
}
