// Stand-in for Firebase Auth's FirebaseUser: a user of the local FirebaseAuth stand-in, known by e-mail.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No profile photo is kept. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** The local user is always up to date. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /** The stand-in keeps no provider links: the user stays as is. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        final FirebaseUser user = this;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
