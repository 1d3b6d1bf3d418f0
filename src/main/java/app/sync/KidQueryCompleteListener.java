/*
 * Reconciles local kid profiles with a query result over the remote kids collection, then starts a
 * live kids listener once. Each local kid is matched to a remote document first by its stored
 * remote id, then by name. Matched kids take the remote data, and kids whose remote document was
 * reported removed or that match nothing are deleted. Kids with no remote id and no name match are
 * pushed: their profile, time limits and enabled websites go into one batch, and
 * KidSyncFinishListener marks them synced and uploads their avatars after the commit.
 */
package app.sync;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.realtime.models.RemoteKid;
import com.ralnoro.iwawahome2.realtime.models.RemoteKidWebsites;
import com.ralnoro.iwawahome2.realtime.models.RemoteTimeLimits;

import app.data.HomeDataStore;
import app.family.FamilyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class KidQueryCompleteListener implements OnCompleteListener<QuerySnapshot> {
    public final AuthManager owner;

    public KidQueryCompleteListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(@NonNull Task<QuerySnapshot> task) {
        // On a failed query reconciliation is skipped, but the snapshot listener below is still
        // attached.
        if (task.isSuccessful()) {
            List<Kid> allKids = owner.homeDataStore.getAllKids();
            // With no local kids nothing is reconciled here, so remote kids are not pulled by this
            // method.
            if (allKids != null && allKids.size() > 0) {
                Map<String, RemoteKid> allRemoteKids = new HashMap<>();
                Map<String, String> remoteNameIds = new HashMap<>();
                for (DocumentSnapshot document : task.getResult()) {
                    RemoteKid kid = document.toObject(RemoteKid.class);
                    // Two indexes are built: document id to remote kid, and kid name to document
                    // id. When two remote kids share a name, the later one in the result wins the
                    // name entry.
                    allRemoteKids.put(document.getId(), kid);
                    remoteNameIds.put(kid.getName(), document.getId());
                }
                List<String> removeRemoteIds = new ArrayList<>();
                // Only REMOVED changes are collected; other change types fall through the switch
                // with no effect.
                for (DocumentChange change : task.getResult().getDocumentChanges()) {
                    switch (change.getType()) {
                        case REMOVED:
                            removeRemoteIds.add(change.getDocument().getId());
                    }
                }

                List<Kid> localUnsync = new ArrayList<>();
                for (Kid kid : allKids) {
                    // Order matters: a kid is pushed only when it has a blank remote id and no
                    // remote name match. A blank-id kid whose name exists remotely falls to the
                    // later branches and adopts that remote document.
                    if (TextUtils.isEmpty(kid.getRemoteId()) && !remoteNameIds.containsKey(kid.getName())) {
                        localUnsync.add(kid);
                    } else if (removeRemoteIds.contains(kid.getRemoteId())) {
                        owner.deleteKid(kid);
                    } else if (remoteNameIds.containsKey(kid.getName()) || allRemoteKids.containsKey(kid.getRemoteId())) {
                        String remoteId;
                        if (!TextUtils.isEmpty(kid.getRemoteId()) && allRemoteKids.containsKey(kid.getRemoteId())) {
                            remoteId = kid.getRemoteId();
                        } else {
                            remoteId = remoteNameIds.get(kid.getName());
                        }
                        RemoteKid remoteKid = allRemoteKids.get(remoteId);
                        owner.homeDataStore.setKidRemoteId(kid.getId(), remoteId);
                        AuthManager.syncKidFromRemote(owner, remoteId, remoteKid);
                    } else {
                        owner.deleteKid(kid);
                    }
                }

                if (!localUnsync.isEmpty()) {
                    ArrayList<String> pushedRemoteKidIds = new ArrayList<>();
                    HashMap<StorageReference, String> avatarsToUpload = new HashMap<>();
                    WriteBatch batch = FirebaseFirestore.getInstance().batch();
                    for (Kid kid : localUnsync) {
                        HomeDataStore dataStore = owner.homeDataStore;
                        DocumentReference ref;
                        // A kid without a remote id gets a new auto-id document. The id is stored
                        // on the bean and in the data store before it is used for the time-limit
                        // and website documents below.
                        if (TextUtils.isEmpty(kid.getRemoteId())) {
                            ref = FamilyUtils.kidsCollection().document();
                            kid.setRemoteId(ref.getId());
                            dataStore.setKidRemoteId(kid.getId(), ref.getId());
                        } else {
                            ref = FamilyUtils.kidsCollection().document(kid.getRemoteId());
                        }
                        pushedRemoteKidIds.add(kid.getRemoteId());
                        String avatarStorageName = kid.getAvatar();
                        // Avatars of at least three characters are treated as local file paths.
                        // Each gets a random UUID name under families, then the family id, then
                        // KidAvatars, keeping the original extension. The remote kid stores that
                        // storage reference's string instead of the local path.
                        if (!TextUtils.isEmpty(kid.getAvatar()) && kid.getAvatar().length() >= 3) {
                            String familyId = FamilyUtils.emptyToNull(FamilyUtils.currentUserId());
                            StorageReference familyRef = null;
                            if (!TextUtils.isEmpty(familyId)) {
                                familyRef = FirebaseStorage.getInstance().getReference()
                                        .child("families")
                                        .child(familyId);
                            }
                            StorageReference avatarsRef = null;
                            if (familyRef != null) {
                                avatarsRef = familyRef.child("KidAvatars");
                            }
                            // Example: the avatar "/x/pic.png" keeps the extension ".png"; a path
                            // with no dot gets no extension.
                            int extIndex = kid.getAvatar().lastIndexOf(".");
                            StorageReference imageRef = avatarsRef
                                    .child(UUID.randomUUID().toString() + (extIndex >= 0 ? kid.getAvatar().substring(extIndex) : ""));
                            avatarStorageName = imageRef.toString();
                            // The map pairs each target reference with its local path; uploads
                            // start only after the batch commits.
                            avatarsToUpload.put(imageRef, kid.getAvatar());
                        }
                        RemoteKid remoteKid = new RemoteKid(ref.getId(), kid.getName(), kid.getGender(), kid.getBirthday(), avatarStorageName,
                                kid.getPassword(), kid.getPasswordType(), kid.getCreatedTime());
                        batch.set(ref, remoteKid);

                        HashMap<String, TimeLimit> kidTimeLimits;
                        // Time limits are read while holding the data store lock, the same lock
                        // used around other DAO access in these listeners.
                        synchronized (dataStore) {
                            kidTimeLimits = dataStore.timeLimitDao.loadTimeLimits(kid.getId());
                        }
                        RemoteTimeLimits timeLimits = new RemoteTimeLimits(kid.getTimeLimitMode(), kidTimeLimits);
                        batch.set(FamilyUtils.timeLimitDocument(kid.getRemoteId()), timeLimits);

                        DocumentReference kidWebsiteRef = FamilyUtils.websitesDocument(kid.getRemoteId());
                        HashMap<String, Boolean> websites = new HashMap<>();
                        List<WebsiteObject> kidWebsites = dataStore.getKidWebsites(kid.getId(), AccessStatus.ENABLE.toString());
                        // Only enabled websites that already have a remote id are added to the
                        // kid's website map.
                        if (kidWebsites != null && kidWebsites.size() > 0) {
                            for (WebsiteObject website : kidWebsites) {
                                if (!TextUtils.isEmpty(website.getRemoteId())) {
                                    websites.put(website.getRemoteId(), true);
                                }
                            }
                        }
                        RemoteKidWebsites remoteWebsites = new RemoteKidWebsites(dataStore.getWebAccessMode(kid.getId()), websites);
                        batch.set(kidWebsiteRef, remoteWebsites);
                    }
                    // The collected ids are the remote ids assigned above; KidSyncFinishListener
                    // marks them synced if the commit succeeds.
                    batch.commit().addOnCompleteListener(new KidSyncFinishListener(owner, pushedRemoteKidIds, avatarsToUpload));
                }
            }
        }
        // The kids listener is attached at most once per owner and only while signed in; if the
        // field is already set it is left alone.
        if (owner.kidsListener == null && FamilyUtils.isSignedIn()) {
            owner.kidsListener = FamilyUtils.kidsCollection().addSnapshotListener(new KidSnapshotListener(owner));
        }
    }
}
