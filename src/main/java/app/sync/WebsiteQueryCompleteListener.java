/*
 * Reconciles the local website list with a query result over the remote websites collection, then
 * attaches a live websites listener once. Local websites without a remote id, or whose remote id
 * is absent from the result, are written back remotely in one batch. Those whose remote document
 * was reported removed are deleted locally along with their kid links.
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
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.realtime.models.RemoteWebsite;

import app.data.HomeDataStore;
import app.family.FamilyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebsiteQueryCompleteListener implements OnCompleteListener<QuerySnapshot> {
    public final AuthManager owner;

    public WebsiteQueryCompleteListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            HomeDataStore dataStore = owner.homeDataStore;
            List<WebsiteObject> allWebsites;
            // The local list is read while holding the data store lock; with no local websites
            // nothing is pushed or deleted.
            synchronized (dataStore) {
                allWebsites = dataStore.websiteDao.getWebsites(false);
            }
            if (allWebsites != null && allWebsites.size() > 0) {
                Map<String, RemoteWebsite> allRemoteWebsites = new HashMap<>();
                for (DocumentSnapshot document : task.getResult()) {
                    allRemoteWebsites.put(document.getId(), document.toObject(RemoteWebsite.class));
                }

                List<String> removeRemoteIds = new ArrayList<>();
                // Only REMOVED changes are collected; other types fall through with no effect.
                for (DocumentChange change : task.getResult().getDocumentChanges()) {
                    switch (change.getType()) {
                        case REMOVED:
                            removeRemoteIds.add(change.getDocument().getId());
                    }
                }

                List<WebsiteObject> localUnsync = new ArrayList<>();
                for (WebsiteObject web : allWebsites) {
                    if (TextUtils.isEmpty(web.getRemoteId())) {
                        localUnsync.add(web);
                    } else if (removeRemoteIds.contains(web.getRemoteId())) {
                        owner.homeDataStore.deleteWebsite(web.getId());
                        // Both the website row and its kid links are deleted by local id.
                        owner.homeDataStore.deleteKidWebsiteByWeb(web.getId());
                    } else if (!allRemoteWebsites.containsKey(web.getRemoteId())) {
                        localUnsync.add(web);
                    }
                }
                // Pushing requires a signed-in user and at least one unsynced site.
                if (FamilyUtils.isSignedIn() && localUnsync.size() != 0 && FamilyUtils.isSignedIn()) {
                    WriteBatch batch = FirebaseFirestore.getInstance().batch();
                    for (WebsiteObject web : localUnsync) {
                        DocumentReference ref;
                        if (TextUtils.isEmpty(web.getRemoteId())) {
                            ref = FamilyUtils.websitesCollection().document();
                            // The new auto id is saved locally before the commit, so a failed
                            // commit leaves the site holding an id that is absent remotely. A
                            // later reconciliation then re-pushes it under that id.
                            owner.homeDataStore.setWebsiteRemoteId(web.getId(), ref.getId());
                        } else {
                            ref = FamilyUtils.websitesCollection().document(web.getRemoteId());
                        }
                        RemoteWebsite remoteWebsite = new RemoteWebsite(ref.getId(), web.getName(), web.getUrl());
                        batch.set(ref, remoteWebsite);
                    }
                    // The commit result is not observed.
                    batch.commit();
                }
            }
        }
        // The same once-only guard as for kids applies: the listener is attached only when none is
        // stored and the user is signed in, even after a failed query.
        if (owner.websiteListener == null && FamilyUtils.isSignedIn()) {
            owner.websiteListener = FamilyUtils.websitesCollection().addSnapshotListener(new WebsiteSnapshotListener(this.owner));
        }
    }
}
