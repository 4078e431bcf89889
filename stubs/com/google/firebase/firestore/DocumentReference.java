/*
 * Stand-in for Firestore's DocumentReference (see FirebaseFirestore): one document of the
 * in-memory store, read and written in place.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An absent document gives a snapshot whose exists() is false.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (db) {
            db.documents(collectionPath).put(id, db.resolveAll(data));
        }
        return Tasks.forResult(null);
    }

    /**
     * Fails, changing nothing, when the document does not exist.
     */
    public Task<Void> update(String field, Object value) {
        try {
            synchronized (db) {
                // A field name with dots is stored under that literal key here, unlike Firestore,
                // which reads it as a path into nested maps.
                fields().put(field, db.resolve(value));
            }
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(collectionPath).remove(id);
        }
        return Tasks.forResult(null);
    }

    DocumentSnapshot snapshot() {
        synchronized (db) {
            Map<String, Object> data = db.documents(collectionPath).get(id);
            return new DocumentSnapshot(id, data == null ? null : new HashMap<>(data));
        }
    }

    Map<String, Object> fields() throws FirebaseFirestoreException {
        Map<String, Object> data = db.documents(collectionPath).get(id);
        if (data == null) {
            throw new FirebaseFirestoreException("No document to update: " + collectionPath + "/" + id);
        }
        return data;
    }

    Object resolve(Object value) {
        return db.resolve(value);
    }
}
