/*
 * Keeps local kids in step with live changes to the remote kids collection. Added or modified
 * documents are copied into local data through AuthManager and marked synced, and removed
 * documents delete the matching local kid. Errors are only printed.
 */
package app.sync;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.realtime.models.RemoteKid;

public final class KidSnapshotListener implements EventListener<QuerySnapshot> {
    public final AuthManager owner;

    public KidSnapshotListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
        if (e != null) {
            e.printStackTrace();
        } else {
            for (DocumentChange dc : value.getDocumentChanges()) {
                // Changes carrying pending local writes are skipped, so this device's own
                // uncommitted writes are not applied back to it.
                if (dc.getDocument() != null && !dc.getDocument().getMetadata().hasPendingWrites()) {
                    switch (dc.getType()) {
                        case ADDED:
                        case MODIFIED:
                            RemoteKid remoteKid = dc.getDocument().toObject(RemoteKid.class);
                            AuthManager.syncKidFromRemote(owner, dc.getDocument().getId(), remoteKid);
                            owner.markKidSynced(dc.getDocument().getId());
                            break;
                        case REMOVED:
                            // The local kid is looked up by document id and passed to deleteKid as
                            // returned, null included.
                            Kid kid = owner.homeDataStore.getKidByRemoteId(dc.getDocument().getId());
                            owner.deleteKid(kid);
                            break;
                    }
                }
            }
        }
    }
}
