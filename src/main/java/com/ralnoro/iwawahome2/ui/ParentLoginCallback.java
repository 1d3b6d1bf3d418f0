/*
 * Reacts to the number login on the all-apps screen. On success it opens the "parent_application"
 * route for the current kid. Cancelling does nothing.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;

import app.config.xml.ActivityRouter;

public final class ParentLoginCallback implements NumberLoginLayout.NumberLoginListener {
    public final KidAllAppsActivity activity;

    public ParentLoginCallback(KidAllAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // Clears the CrashHandlerApplication.activities list before the parent screen starts.
        CrashHandlerApplication.activities.clear();
        KidAllAppsActivity allAppsActivity = this.activity;
        Intent intent = ActivityRouter.createIntent(allAppsActivity, "parent_application");
        intent.putExtra("kid", allAppsActivity.kid);
        // The result comes back to KidAllAppsActivity with request code 1080.
        allAppsActivity.startActivityForResult(intent, 1080);
    }

    @Override
    public final void onCancel() {
    }
}
