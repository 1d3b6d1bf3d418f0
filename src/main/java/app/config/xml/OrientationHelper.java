package app.config.xml;

import android.app.Activity;
import android.content.pm.ActivityInfo;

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
        // With rotation turned off (default on), any request other than sensor portrait or
        // portrait becomes sensor landscape.
        if (!((CrashHandlerApplication) activity.getApplication()).getDataManager().getBooleanSettingOrDefault("key_screen_rotation_enabled", true) && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        // Sensor requests become their user variants, so the system rotation lock is respected.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    public static OrientationHelper instance;
}
