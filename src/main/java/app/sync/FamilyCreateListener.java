/*
 * Handles a fetched family document. When the document is absent and creation is allowed, it
 * writes the family and its owner parent entry in one Firestore batch, then refreshes the owner's
 * family state once the batch completes. When the document exists and refresh is allowed, it
 * refreshes directly. The two flags decide which branch does anything, so passing false for both
 * has no effect.
 */
package app.sync;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.ralnoro.iwawahome2.R;
import com.ralnoro.iwawahome2.realtime.models.Family;
import com.ralnoro.iwawahome2.realtime.models.FamilyParent;
import com.ralnoro.iwawahome2.realtime.models.FamilyRole;

import app.family.FamilyUtils;

import java.util.HashMap;

public final class FamilyCreateListener implements OnSuccessListener<DocumentSnapshot> {
    public final AuthManager owner;
    public final boolean refreshIfExists;
    public final boolean createIfMissing;

    public FamilyCreateListener(AuthManager owner, boolean refreshIfExists, boolean createIfMissing) {
        this.owner = owner;
        this.refreshIfExists = refreshIfExists;
        this.createIfMissing = createIfMissing;
    }

    @Override
    public final void onSuccess(DocumentSnapshot snapshot) {
        // A null snapshot is handled the same as a document that does not exist.
        if (snapshot == null || !snapshot.exists()) {
            if (createIfMissing) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    WriteBatch batch = FirebaseFirestore.getInstance().batch();
                    String familyName;
                    // A non-empty display name is formatted into the family-name string; an empty
                    // or null name falls back to the default name resource.
                    if (!TextUtils.isEmpty(user.getDisplayName())) {
                        familyName = owner.context.getString(R.string.family_xxxs_family, user.getDisplayName());
                    } else {
                        familyName = owner.context.getString(R.string.family_default_name);
                    }
                    HashMap<String, Object> members = new HashMap<>();
                    // The members map holds one entry, the current user id mapped to true.
                    members.put(FamilyUtils.currentUserId(), true);
                    Family family = new Family(FamilyUtils.emptyToNull(FamilyUtils.currentUserId()), familyName, "", members);

                    batch.set(FamilyUtils.currentFamilyDocument(), family);

                    String avatar = "";
                    if (user.getPhotoUrl() != null) {
                        avatar = user.getPhotoUrl().toString();
                    }

                    FamilyParent parent = new FamilyParent(user.getUid(), user.getDisplayName(), avatar, FamilyRole.OWNER.toString());
                    // The parent document is keyed by the user's uid under the parents
                    // subcollection of the current user's family document. It is written in the
                    // same batch as the family, so both are stored or neither is.
                    batch.set(FamilyUtils.familyDocument(FamilyUtils.emptyToNull(FamilyUtils.currentUserId())).collection("parents").document(user.getUid()), parent);

                    // RefreshOnCompleteListener runs on completion whether the commit succeeded or
                    // failed.
                    batch.commit().addOnCompleteListener(new RefreshOnCompleteListener(owner));
                }
            }
        } else {
            if (refreshIfExists) {
                AuthManager.refreshFamilyState(owner);
            }
        }
    }
}
