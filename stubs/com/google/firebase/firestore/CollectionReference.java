/*
 * Stand-in for Firestore's CollectionReference (see FirebaseFirestore): a query over the whole
 * collection that also adds documents and names them.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collectionPath) {
        super(db, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collectionPath, documentPath);
    }

    /**
     * Stores the data under a new unique id.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        document.set(data);
        return Tasks.forResult(document);
    }
}
