// Stand-in for Cloud Firestore's SnapshotMetadata: a change made by this process is a pending write.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    private final boolean pendingWrites;

    SnapshotMetadata(boolean pendingWrites) {
        this.pendingWrites = pendingWrites;
    }

    public boolean hasPendingWrites() {
        return pendingWrites;
    }

    public boolean isFromCache() {
        return false;
    }
}
