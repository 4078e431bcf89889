/*
 * Stand-in for Firestore's Transaction (see FirebaseFirestore): reads the store as it is and
 * keeps the updates until FirebaseFirestore.runTransaction commits them.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    private final List<Object[]> updates = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return documentRef.snapshot();
    }

    /**
     * Fails the transaction when the document does not exist.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value) throws FirebaseFirestoreException {
        documentRef.fields();
        updates.add(new Object[]{documentRef, field, value});
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        for (Object[] update : updates) {
            DocumentReference documentRef = (DocumentReference) update[0];
            documentRef.fields().put((String) update[1], documentRef.resolve(update[2]));
        }
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }
}
