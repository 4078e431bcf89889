/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): filters, orders and pages the documents
 * of one collection. Each call gives a new query; a document that lacks a filtered or ordered
 * field, or holds a value of another kind, does not match, as in Firestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore db;
    final String collectionPath;
    private final List<Object[]> filters;
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private Object cursor;
    private int limit = Integer.MAX_VALUE;

    Query(FirebaseFirestore db, String collectionPath) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = new ArrayList<>();
    }

    private Query(Query query) {
        this(query.db, query.collectionPath);
        filters.addAll(query.filters);
        orderField = query.orderField;
        direction = query.direction;
        cursor = query.cursor;
        limit = query.limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = new Query(this);
        // A second orderBy replaces the earlier order here, unlike Firestore, which keeps it and
        // sorts ties by the new field.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * Starts after the given value of the ordered field, taken in the query's direction.
     */
    public Query startAfter(Object... fieldValues) {
        Query query = new Query(this);
        // Values past the first are ignored here, and without orderBy the page comes out empty,
        // whereas Firestore takes one value per orderBy field and throws for too many.
        query.cursor = fieldValues[0];
        return query;
    }

    public Query limit(long limit) {
        Query query = new Query(this);
        // A limit of zero or below gives an empty page here; Firestore throws for it.
        query.limit = (int) limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents(collectionPath).entrySet()) {
                if (matches(document.getValue())) {
                    matches.add(new DocumentSnapshot(document.getKey(), new HashMap<>(document.getValue())));
                }
            }
        }
        if (orderField != null) {
            Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    int byField = Query.compare(a.get(orderField), b.get(orderField));
                    return byField != 0 ? byField : a.getId().compareTo(b.getId());
                }
            };
            Collections.sort(matches, direction == Direction.ASCENDING ? order : Collections.reverseOrder(order));
        }
        List<DocumentSnapshot> page = new ArrayList<>();
        for (DocumentSnapshot document : matches) {
            if (page.size() < limit && (cursor == null || isAfterCursor(document.get(orderField)))) {
                page.add(document);
            }
        }
        return Tasks.forResult(new QuerySnapshot(page));
    }

    private Query where(String field, String operator, Object value) {
        Query query = new Query(this);
        query.filters.add(new Object[]{field, operator, value});
        return query;
    }

    private boolean matches(Map<String, Object> data) {
        if (orderField != null && comparable(data.get(orderField), data.get(orderField)) == null) {
            return false;
        }
        for (Object[] filter : filters) {
            Integer comparison = comparable(data.get((String) filter[0]), filter[2]);
            if (comparison == null
                    || filter[1].equals("==") && comparison != 0
                    || filter[1].equals("<=") && comparison > 0
                    || filter[1].equals(">") && comparison <= 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isAfterCursor(Object value) {
        Integer comparison = comparable(value, cursor);
        return comparison != null && (direction == Direction.ASCENDING ? comparison > 0 : comparison < 0);
    }

    private static int compare(Object a, Object b) {
        Integer comparison = comparable(a, b);
        return comparison == null ? 0 : comparison;
    }

    /**
     * Compares two values of one kind (numbers, dates, strings, booleans); null when they cannot be
     * compared.
     */
    @SuppressWarnings("unchecked")
    private static Integer comparable(Object a, Object b) {
        // Only numbers, dates, strings and booleans compare here, so a null or list value never
        // matches, unlike Firestore.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date || a instanceof String || a instanceof Boolean) {
            if (b != null && a.getClass() == b.getClass()) {
                return ((Comparable<Object>) a).compareTo(b);
            }
        }
        return null;
    }
}
