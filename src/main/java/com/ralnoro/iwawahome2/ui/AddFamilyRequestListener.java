/*
 * Turns each Firestore query snapshot of add-family requests into a list of AddFamilyRequest
 * objects, stores it on the owning ParentFamilyActivity and asks that activity to redraw its
 * family list; an event carrying an error is dropped and the activity keeps its previous list.
 */
package com.ralnoro.iwawahome2.ui;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralnoro.iwawahome2.realtime.models.AddFamilyRequest;

import java.util.ArrayList;

public final class AddFamilyRequestListener implements EventListener {
    public final ParentFamilyActivity activity;

    public AddFamilyRequestListener(ParentFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object value, FirebaseFirestoreException e) {
        QuerySnapshot snapshot = (QuerySnapshot) value;
        if (e != null) {
            return;
        }

        // A new list replaces the old one on every event, so documents gone from the query vanish
        // from the activity, and snapshot entries that do not exist are skipped.
        ArrayList<AddFamilyRequest> list = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot) {
            if (doc.exists()) {
                list.add(doc.toObject(AddFamilyRequest.class));
            }
        }

        activity.addFamilyRequests = list;
        activity.refreshFamilyList(false);
    }
}
