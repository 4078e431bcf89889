/*
 * Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore): a copy of one document's
 * fields as they were when it was read.
 */
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /**
     * Any stored number, read as a Double.
     */
    public Double getDouble(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.doubleValue();
    }

    Object get(String field) {
        return data == null ? null : data.get(field);
    }
}
