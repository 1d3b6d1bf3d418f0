/*
 * Hides the activity's system bars, using the insets controller on API 30 and up and the legacy
 * immersive flags before that, then schedules itself again on the activity's hideHandler.
 * HomeBaseActivity2 starts it in onResume and stops it in onPause.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.callbacks.SdkExtensionHelper;

public final class ImmersiveRunnable implements Runnable {

    public final HomeBaseActivity2 activity;

    public ImmersiveRunnable(HomeBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = activity.getWindow().getDecorView().getWindowInsetsController();
            SdkExtensionHelper.setSystemBarsBehaviorDefault(controller);
            controller.hide(WindowInsets.Type.systemBars());
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Reposting every 5 s keeps the bars hidden; hideHandler is read at run time, and onPause
        // nulls it only after removing this callback.
        activity.hideHandler.postDelayed(activity.hideRunnable, 5000);
    }
}
