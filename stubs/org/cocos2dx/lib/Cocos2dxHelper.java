// Stand-in for the cocos2d-x engine's Cocos2dxHelper: the game player stand-in hands in its activity; with no GL
// thread, work for it runs on that activity's main thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity activity;

    public static void init(Activity playerActivity) {
        activity = playerActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** Ends the game: the player stand-in runs in the app's own process, so only its screen is closed. */
    public static void terminateProcess() {
        if (activity != null) {
            activity.finish();
        }
    }
}
