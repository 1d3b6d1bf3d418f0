/*
 * Turns each Firestore query snapshot of family parents into a list of FamilyParent objects,
 * stores it on the owning ParentFamilyActivity and asks that activity to redraw its family list;
 * an event carrying an error is dropped and the activity keeps its previous list.
 */
package com.ralnoro.iwawahome2.ui;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.ralnoro.iwawahome2.realtime.models.FamilyParent;

import java.util.ArrayList;

public final class FamilyParentListener implements EventListener {
    public final ParentFamilyActivity activity;

    public FamilyParentListener(ParentFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object value, FirebaseFirestoreException e) {
        QuerySnapshot snapshot = (QuerySnapshot) value;
        if (e != null) {
            return;
        }

        // Built fresh each time and swapped in whole, so removed documents disappear and documents
        // that do not exist are left out.
        ArrayList<FamilyParent> list = new ArrayList<>();
        for (DocumentSnapshot doc : snapshot) {
            if (doc.exists()) {
                list.add(doc.toObject(FamilyParent.class));
            }
        }

        activity.familyParents = list;
        activity.refreshFamilyList(false);
    }
}
