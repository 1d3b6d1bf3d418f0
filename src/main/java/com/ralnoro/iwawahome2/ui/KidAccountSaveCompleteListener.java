/*
 * Runs after the kid batch commit finishes, on success and on failure alike. For a newly created
 * kid it tells AuthManager to remove the remote id captured when the commit started.
 */
package com.ralnoro.iwawahome2.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.sync.AuthManager;

public final class KidAccountSaveCompleteListener implements OnCompleteListener<Void> {
    public final KidAccountEditActivity activity;
    public final String remoteId;

    public KidAccountSaveCompleteListener(KidAccountEditActivity activity, String remoteId) {
        this.activity = activity;
        this.remoteId = remoteId;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        KidAccountEditActivity editActivity = this.activity;
        // Reads isNewKid from the activity when the callback runs, not when the listener was
        // built.
        if (editActivity.isNewKid) {
            AuthManager.getInstance(editActivity.getApplicationContext()).removeRemoteId(remoteId);
        }
    }
}
