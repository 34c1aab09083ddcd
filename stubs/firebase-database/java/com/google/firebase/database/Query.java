// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location plus an optional ordering, equality filter and limit. A query's value is the node's
 * children that pass, in query order; null when none do.
 */
public class Query {

    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalValue;
    private final int limitLast;

    Query(List<String> path, String orderBy, boolean filtered, Object equalValue, int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        if (child == null || child.isEmpty()) throw new IllegalArgumentException("Invalid key: " + child);
        // Calling orderByChild again here just replaces the earlier ordering, whereas the Firebase
        // client throws IllegalArgumentException when a query gets a second orderBy call.
        return new Query(path, child, filtered, equalValue, limitLast);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, true, ValueMapper.toTree(value), limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        // A second limit here replaces the first, whereas the Firebase client throws
        // IllegalArgumentException when a limit is set on a query that already has one.
        return new Query(path, orderBy, filtered, equalValue, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(this, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.once(this, listener);
    }

    /** Applies this query to the stored node at its path. */
    @SuppressWarnings("unchecked")
    Object select(Object node) {
        if (orderBy == null && !filtered && limitLast == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            entries.sort((a, b) -> {
                int c = compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                return c != 0 ? c : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (filtered) entries.removeIf(e -> compareValues(orderValue(e.getValue()), equalValue) != 0);
        if (limitLast > 0 && entries.size() > limitLast) {
            entries = entries.subList(entries.size() - limitLast, entries.size());
        }
        if (entries.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** The value a child is ordered by: the orderByChild path inside it, or null without one. */
    private Object orderValue(Object child) {
        if (orderBy == null) return null;
        for (String key : orderBy.split("/")) {
            if (key.isEmpty()) continue;
            if (!(child instanceof Map)) return null;
            child = ((Map<?, ?>) child).get(key);
        }
        return child;
    }

    /** Order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
