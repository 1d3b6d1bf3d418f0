// Stand-in for Firebase Storage: keeps the stored files in a folder under the temp directory of this process.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final String BUCKET = "local-bucket";
    private static FirebaseStorage instance;

    final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in");

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** A reference for a "gs://bucket/path" address of this storage. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String prefix = "gs://" + BUCKET + "/";
        if (fullUrl == null || !fullUrl.startsWith(prefix)) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        return new StorageReference(this, fullUrl.substring(prefix.length()));
    }
}
