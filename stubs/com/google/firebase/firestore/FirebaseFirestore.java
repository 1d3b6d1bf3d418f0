// Stand-in for Cloud Firestore: a small in-memory document store in this process. It keeps documents by
// path, runs queries, applies batches at once and tells snapshot listeners (on the main looper) what changed.
// getInstanceOfAnotherDevice() (for tests) is a second client of the same store: its writes reach this
// process's listeners as server changes, not as pending writes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path ("families/a/kids/b") to its stored data. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The instance that holds the documents: this one, or this process's for another device's client. */
    private final FirebaseFirestore server;

    private FirebaseFirestore(FirebaseFirestore server) {
        this.server = server == null ? this : server;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(null);
        }
        return instance;
    }

    public static FirebaseFirestore getInstanceOfAnotherDevice() {
        return new FirebaseFirestore(getInstance());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** One change of a batch: data is the full document (SET), the fields to change (UPDATE), or null (DELETE). */
    static final class Write {
        final String path;
        final boolean update;
        final Map<String, Object> data;

        Write(String path, boolean update, Map<String, Object> data) {
            this.path = path;
            this.update = update;
            this.data = data;
        }
    }

    /** Applies all writes or none, then tells the listeners whose results changed. */
    Task<Void> apply(List<Write> writes) {
        return server.apply(writes, server == this);
    }

    synchronized Task<Void> apply(List<Write> writes, boolean local) {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write w : writes) {
            Map<String, Object> current = changed.containsKey(w.path) ? changed.get(w.path) : documents.get(w.path);
            if (w.update) {
                if (current == null) {
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + w.path,
                            FirebaseFirestoreException.Code.NOT_FOUND));
                }
                Map<String, Object> next = (Map<String, Object>) DataMapper.copy(current);
                for (Map.Entry<String, Object> e : w.data.entrySet()) {
                    DataMapper.put(next, e.getKey(), DataMapper.copy(e.getValue()));
                }
                changed.put(w.path, next);
            } else {
                changed.put(w.path, w.data == null ? null : (Map<String, Object>) DataMapper.copy(w.data));
            }
        }
        for (Map.Entry<String, Map<String, Object>> e : changed.entrySet()) {
            if (e.getValue() == null) {
                documents.remove(e.getKey());
            } else {
                documents.put(e.getKey(), e.getValue());
            }
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.refresh(local ? changed.keySet() : new HashSet<String>());
        }
        return Tasks.forResult(null);
    }

    synchronized DocumentSnapshot read(DocumentReference ref, boolean pendingWrites) {
        if (server != this) {
            return server.read(ref, pendingWrites);
        }
        Map<String, Object> data = documents.get(ref.getPath());
        return new DocumentSnapshot(ref, data == null ? null : (Map<String, Object>) DataMapper.copy(data),
                new SnapshotMetadata(pendingWrites));
    }

    synchronized List<QueryDocumentSnapshot> run(Query query, Set<String> pendingPaths) {
        if (server != this) {
            return server.run(query, pendingPaths);
        }
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String path = e.getKey();
            int slash = path.lastIndexOf('/');
            if (slash > 0 && path.substring(0, slash).equals(query.path) && query.matches(e.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(this, path),
                        (Map<String, Object>) DataMapper.copy(e.getValue()),
                        new SnapshotMetadata(pendingPaths.contains(path))));
            }
        }
        return query.sortAndLimit(result);
    }

    synchronized ListenerRegistration watch(Object target, EventListener listener) {
        if (server != this) {
            return server.watch(target, listener);
        }
        final Watch watch = new Watch(target, listener);
        watches.add(watch);
        watch.refresh(null);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    watch.active = false;
                    watches.remove(watch);
                }
            }
        };
    }

    /** A snapshot listener on a query or on one document, with the result it last saw. */
    private final class Watch {
        final Object target;
        final EventListener listener;
        boolean active = true;
        Map<String, QueryDocumentSnapshot> lastDocs;
        DocumentSnapshot lastDoc;

        Watch(Object target, EventListener listener) {
            this.target = target;
            this.listener = listener;
        }

        /** pendingPaths: the documents this process just wrote, or null for the first event. */
        void refresh(Set<String> pendingPaths) {
            Set<String> pending = pendingPaths == null ? new HashSet<String>() : pendingPaths;
            final Object event;
            if (target instanceof DocumentReference) {
                DocumentSnapshot doc = read((DocumentReference) target, pending.contains(((DocumentReference) target).getPath()));
                if (lastDoc != null && same(lastDoc.data, doc.data)) {
                    return;
                }
                lastDoc = doc;
                event = doc;
            } else {
                List<QueryDocumentSnapshot> docs = run((Query) target, pending);
                Map<String, QueryDocumentSnapshot> now = new LinkedHashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                for (QueryDocumentSnapshot doc : docs) {
                    now.put(doc.getId(), doc);
                    QueryDocumentSnapshot before = lastDocs == null ? null : lastDocs.get(doc.getId());
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                    } else if (!same(before.data, doc.data)) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                    }
                }
                if (lastDocs != null) {
                    for (QueryDocumentSnapshot before : lastDocs.values()) {
                        if (!now.containsKey(before.getId())) {
                            // as Firestore reports it: a removed document has no pending writes, also when this client removed it
                            changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(
                                    before.getReference(), before.data, new SnapshotMetadata(false))));
                        }
                    }
                    if (changes.isEmpty()) {
                        return;
                    }
                }
                lastDocs = now;
                event = new QuerySnapshot(docs, changes);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(event, null);
                    }
                }
            });
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
