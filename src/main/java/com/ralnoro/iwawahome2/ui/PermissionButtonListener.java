package com.ralnoro.iwawahome2.ui;

import android.view.View;

/**
 * The permission box's button: asks for storage access under request 1, which
 * onRequestPermissionsResult answers.
 */
public final class PermissionButtonListener implements View.OnClickListener {
    public final HomeBaseActivity2 activity;

    public PermissionButtonListener(HomeBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.permissionDialog.dismiss();
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, 1);
    }
}
