// Stand-in for Cloud Firestore's FirebaseFirestoreException, thrown by the in-memory store.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { INVALID_ARGUMENT, NOT_FOUND }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
