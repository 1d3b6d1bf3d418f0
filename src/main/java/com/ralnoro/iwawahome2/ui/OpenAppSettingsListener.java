/*
 * Dialog button handler that opens the system app-details settings screen for this app, where its
 * permissions can be changed; the button index is ignored.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final HomeBaseActivity2 activity;

    public OpenAppSettingsListener(HomeBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeBaseActivity2 appBaseActivity = this.activity;
        // The "package:" scheme followed by the package name selects which app's details page
        // opens.
        Uri uri = Uri.parse("package:" + appBaseActivity.getPackageName());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        appBaseActivity.startActivity(intent);
    }
}
