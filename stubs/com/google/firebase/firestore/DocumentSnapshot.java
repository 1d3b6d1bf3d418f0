// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document of the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data, SnapshotMetadata metadata) {
        this.reference = reference;
        this.data = data;
        this.metadata = metadata;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) DataMapper.copy(data);
    }

    public boolean contains(String field) {
        return data != null && DataMapper.contains(data, field);
    }

    public Object get(String field) {
        return data == null ? null : DataMapper.copy(DataMapper.get(data, field));
    }

    public String getString(String field) {
        return (String) DataMapper.fromValue(get(field), String.class);
    }

    public Long getLong(String field) {
        return (Long) DataMapper.fromValue(get(field), Long.class);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) DataMapper.fromValue(get(field), Boolean.class);
    }

    /** The document as an object of the given class (by setters or fields), or null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DataMapper.toObject(data, valueType);
    }
}
