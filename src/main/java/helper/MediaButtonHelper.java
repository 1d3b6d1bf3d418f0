package helper;

import android.content.ComponentName;
import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * AudioManager.registerMediaButtonEventReceiver(ComponentName), looked up once by reflection;
 * null where the platform has no such method.
 */
public final class MediaButtonHelper {

    public static Method registerMediaButtonEventReceiver;

    static {
        try {
            registerMediaButtonEventReceiver = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
        } catch (NoSuchMethodException e) {
            registerMediaButtonEventReceiver = null;
        }
    }
}
