/*
 * Stand-in for Firestore's FieldValue (see FirebaseFirestore): the server timestamp sentinel,
 * which the store replaces by the write time.
 */
package com.google.firebase.firestore;

public final class FieldValue {

    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
