/*
 * Applies a profile change carried by a broadcast intent to every family returned by the query.
 * For each family it updates the current user's document in that family's parents subcollection
 * with the new name and avatar URL, all in one batch.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import app.family.FamilyUtils;

import java.util.HashMap;

public final class ProfileUpdateCompleteListener implements OnCompleteListener<QuerySnapshot> {
    public final Intent intent;

    public ProfileUpdateCompleteListener(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void onComplete(@NonNull Task<QuerySnapshot> task) {
        // A failed, null or empty result writes nothing.
        if (task.isSuccessful() && task.getResult() != null && task.getResult().size() > 0) {
            WriteBatch batch = FirebaseFirestore.getInstance().batch();
            String profileName = intent.getStringExtra("iwawaauth.intent.extra.PROFILE_NAME");
            String profilePhoto = intent.getStringExtra("iwawaauth.intent.extra.PROFILE_PHOTO");
            for (DocumentSnapshot family : task.getResult()) {
                HashMap<String, Object> updates = new HashMap<>();
                // Empty extras are left out, so only the supplied fields change; if both are empty
                // the update map is empty.
                if(!TextUtils.isEmpty(profileName)) {
                    updates.put("name", profileName);
                }
                if(!TextUtils.isEmpty(profilePhoto)) {
                    updates.put("avatarUrl", profilePhoto);
                }
                // A batch update needs the parent document to exist. A missing document makes the
                // whole commit fail, and the commit result is not observed.
                batch.update(FamilyUtils.familyDocument(family.getId()).collection("parents").document(FamilyUtils.currentUserId()), updates);
            }
            batch.commit();
        }
    }
}
