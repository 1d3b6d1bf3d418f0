/*
 * Mirrors live changes to the remote websites collection into local data and announces each
 * applied change on the default EventBus. Added or modified documents are inserted when no local
 * website has that remote id; otherwise they update the local name and URL. Removed documents
 * delete the local website and its kid links. Errors are ignored.
 */
package app.sync;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.realtime.events.WebsiteAddedEvent;
import com.ralnoro.iwawahome2.realtime.events.WebsiteDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.WebsiteModifiedEvent;
import com.ralnoro.iwawahome2.realtime.models.RemoteWebsite;

import app.data.HomeDataStore;
import org.greenrobot.eventbus.EventBus;

public final class WebsiteSnapshotListener implements EventListener<QuerySnapshot> {
    public final AuthManager owner;

    public WebsiteSnapshotListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
        if (error == null) {
            for (DocumentChange dc : value.getDocumentChanges()) {
                // Changes with pending local writes are skipped, so this device's own unsent
                // writes are not applied back to it.
                if (dc.getDocument() != null && !dc.getDocument().getMetadata().hasPendingWrites()) {
                    switch (dc.getType()) {
                        case ADDED:
                        case MODIFIED: {
                            RemoteWebsite website = dc.getDocument().toObject(RemoteWebsite.class);
                            HomeDataStore dataStore = owner.homeDataStore;
                            // The lookup uses the deserialized model's own id field, not the
                            // document id.
                            WebsiteObject localWebsite = dataStore.getWebsiteByRemoteId(website.getId());
                            if (localWebsite == null) {
                                // The new row carries the remote id so later events and queries
                                // can match it; only this insert is done while holding the data
                                // store lock.
                                WebsiteObject newWebsite = new WebsiteObject(null, website.getName(), website.getUrl(),
                                        null, null, website.getId());
                                synchronized (dataStore) {
                                    dataStore.websiteDao.insertWebsite(newWebsite);
                                }
                                EventBus.getDefault().post(new WebsiteAddedEvent());
                            } else {
                                localWebsite.setName(website.getName());
                                localWebsite.setUrl(website.getUrl());
                                dataStore.updateWebsite(localWebsite);
                                EventBus.getDefault().post(new WebsiteModifiedEvent());
                            }
                            break;
                        }
                        case REMOVED: {
                            WebsiteObject webItem = owner.homeDataStore.getWebsiteByRemoteId(dc.getDocument().getId());
                            // A removal for a site with no local copy is ignored and posts no
                            // event.
                            if (webItem != null) {
                                owner.homeDataStore.deleteWebsite(webItem.getId());
                                owner.homeDataStore.deleteKidWebsiteByWeb(webItem.getId());
                                EventBus.getDefault().post(new WebsiteDeletedEvent());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
