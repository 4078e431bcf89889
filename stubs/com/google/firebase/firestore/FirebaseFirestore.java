/*
 * Stand-in for the Cloud Firestore client and server (com.google.firebase:firebase-firestore is
 * not served here): a small in-memory store, one per process, holding collections of documents.
 * Reads, writes, queries and transactions answer through real Tasks, whose listeners run on the
 * main thread as with the real client.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private long lastWriteTime;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function against the store and commits its updates, all or none, under the store's
     * lock.
     */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        Transaction transaction = new Transaction();
        try {
            TResult result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Empties the store, as clearing the real client's local data does.
     */
    public synchronized Task<Void> clearPersistence() {
        collections.clear();
        return Tasks.forResult(null);
    }

    synchronized Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    /**
     * Replaces a server timestamp by the write time. Each write gets a later time than the one
     * before, as a server's commit times do, waiting for the clock to move on where needed.
     */
    synchronized Object resolve(Object value) {
        if (value != FieldValue.SERVER_TIMESTAMP) {
            return value;
        }
        long now;
        do {
            now = System.currentTimeMillis();
        } while (now <= lastWriteTime);
        lastWriteTime = now;
        return new Date(now);
    }

    synchronized Map<String, Object> resolveAll(Map<String, Object> data) {
        Map<String, Object> resolved = new HashMap<>();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            resolved.put(field.getKey(), resolve(field.getValue()));
        }
        return resolved;
    }
}
