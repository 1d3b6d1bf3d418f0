/*
 * On each broadcast, queries the families collection for documents whose parents map sets the
 * current user id to true. It passes the result, with the received intent, to
 * ProfileUpdateCompleteListener, which writes the profile fields.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.firestore.FirebaseFirestore;

import app.family.FamilyUtils;

public final class ProfileUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        FirebaseFirestore.getInstance()
                .collection("families")
                .whereEqualTo("parents." + FamilyUtils.currentUserId(), true)
                .get()
                .addOnCompleteListener(new ProfileUpdateCompleteListener(intent));
    }
}
