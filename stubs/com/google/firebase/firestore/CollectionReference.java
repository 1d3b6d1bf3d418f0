// Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
        if (path == null || path.isEmpty() || path.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection path: " + path);
        }
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /** A reference with a new random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        final DocumentReference ref = document();
        Task<Void> write = ref.set(data);
        return write.isSuccessful() ? Tasks.forResult(ref) : Tasks.<DocumentReference>forException(write.getException());
    }
}
