/*
 * Turns a picker result Intent into a saved cropped image path with PhotoPicker.saveCroppedBitmap.
 * It then switches to the UI thread, because view changes must happen there, to load the avatar
 * from that path and hide the progress container.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.view.View;

import app.config.xml.PhotoPicker;

public final class IntentPathResolveTask implements Runnable {
    public final KidAccountEditActivity activity;
    public final Intent intent;

    public IntentPathResolveTask(KidAccountEditActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        KidAccountEditActivity editActivity = this.activity;
        String path = PhotoPicker.saveCroppedBitmap(editActivity, this.intent);
        editActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Receives the path exactly as saveCroppedBitmap returned it.
                activity.loadAvatar(path);
                activity.progressContainer.setVisibility(View.GONE);
            }
        });
    }
}
