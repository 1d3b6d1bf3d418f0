// Stand-in for Cloud Firestore's WriteBatch: collects sets, updates and deletes and applies them together
// to the in-memory store on commit().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    private WriteBatch add(DocumentReference ref, boolean update, Map<String, Object> data) {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        writes.add(new FirebaseFirestore.Write(ref.getPath(), update, data));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return add(documentRef, false, DataMapper.toData(data));
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            fields.put(e.getKey(), DataMapper.toValue(e.getValue(), 0));
        }
        return add(documentRef, true, fields);
    }

    public WriteBatch delete(DocumentReference documentRef) {
        return add(documentRef, false, null);
    }

    public Task<Void> commit() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
        committed = true;
        return firestore.apply(writes);
    }
}
