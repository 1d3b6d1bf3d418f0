package com.ralnoro.zalvovex.iwawagames.ui;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** What the game player process tells the launcher: the game it runs, and whether that process is alive. */
public final class GamePlayerDelegateActivity {
    /** The package of the game the player runs; null when none runs. */
    public static volatile String runningGamePackage;

    private GamePlayerDelegateActivity() {
    }

    /** Whether the game player's process (this app's ":gameplayer" process) is running. */
    public static boolean isGamePlayerProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if ((context.getPackageName() + ":gameplayer").equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
