// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project. Holds the one in-memory tree shared by the whole process and the registered listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The tree is made of TreeMaps (ordered by KEY_ORDER) with Long, Double, Boolean and String leaves.
 * A published map is never changed: a write copies the maps along its path, so snapshots can keep
 * references to subtrees without copying them. All state is guarded by LOCK.
 */
final class Tree {

    static final List<String> ROOT = Collections.emptyList();

    /** Keys that read as 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = index(a);
        Integer y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final Object LOCK = new Object();
    private static final List<Registration> listeners = new ArrayList<>();
    private static SortedMap<String, Object> root = emptyMap();
    private static int generation;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private Tree() {
    }

    static SortedMap<String, Object> emptyMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Integer index(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** Appends a slash-separated path to base and checks every segment. */
    static List<String> path(List<String> base, String more) {
        if (more == null) throw new NullPointerException("Can't pass null for argument 'pathString'");
        List<String> out = new ArrayList<>(base);
        for (String segment : more.split("/")) {
            if (!segment.isEmpty()) out.add(segment);
        }
        for (int i = 0; i < out.size(); i++) {
            String segment = out.get(i);
            boolean info = i == 0 && segment.equals(".info");
            if (!info && segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + String.join("/", out)
                        + ". Paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return Collections.unmodifiableList(out);
    }

    static String toString(List<String> path) {
        return "/" + String.join("/", path);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** The stored value at path, or null. Must be called with LOCK held. */
    private static Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            if (path.size() == 1) {
                SortedMap<String, Object> info = emptyMap();
                info.put("connected", Boolean.TRUE);
                return info;
            }
            return path.size() == 2 && path.get(1).equals("connected") ? Boolean.TRUE : null;
        }
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node == root && root.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        SortedMap<String, Object> map = node instanceof SortedMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : emptyMap();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /**
     * Applies every write (path to tree value, null deleting) as one change, then tells each
     * listener whose result changed.
     */
    @SuppressWarnings("unchecked")
    static void write(Map<List<String>, Object> writes) {
        List<List<String>> paths = new ArrayList<>(writes.keySet());
        for (int i = 0; i < paths.size(); i++) {
            List<String> p = paths.get(i);
            if (!p.isEmpty() && p.get(0).equals(".info")) {
                throw new DatabaseException("Invalid write location: " + toString(p));
            }
            for (int j = i + 1; j < paths.size(); j++) {
                if (related(p, paths.get(j))) {
                    throw new DatabaseException("Path " + toString(p) + " overlaps path "
                            + toString(paths.get(j)) + " in the same update");
                }
            }
        }
        synchronized (LOCK) {
            Object next = root;
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                next = put(next, write.getKey(), 0, write.getValue());
            }
            root = next == null ? emptyMap() : (SortedMap<String, Object>) next;
            for (Registration registration : listeners) {
                boolean touched = false;
                for (List<String> p : paths) {
                    touched |= related(p, registration.query.path);
                }
                if (!touched) continue;
                Object value = registration.query.select(read(registration.query.path));
                if (!Objects.equals(value, registration.last)) {
                    registration.last = value;
                    deliver(registration, value);
                }
            }
        }
    }

    static void listen(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            Registration registration = new Registration(query, listener);
            registration.last = query.select(read(query.path));
            listeners.add(registration);
            deliver(registration, registration.last);
        }
    }

    /** Drops the listener's registrations at the query's path; their pending events are dropped too. */
    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            for (Registration registration : listeners) {
                if (registration.listener == listener && registration.query.path.equals(query.path)) {
                    registration.removed = true;
                }
            }
            listeners.removeIf(registration -> registration.removed);
        }
    }

    /** Runs the handler on the stored value and writes its result in one step under LOCK. */
    static void transact(DatabaseReference ref, Transaction.Handler handler) {
        MutableData data;
        boolean committed;
        synchronized (LOCK) {
            data = new MutableData(read(ref.path));
            committed = handler.doTransaction(data).success;
            if (committed) write(Collections.singletonMap(ref.path, data.value));
        }
        DataSnapshot snapshot = new DataSnapshot(ref, data.value);
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, committed, snapshot));
    }

    static void once(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            deliver(new Registration(query, listener), query.select(read(query.path)));
        }
    }

    static void reset() {
        synchronized (LOCK) {
            root = emptyMap();
            listeners.clear();
            generation++;
        }
    }

    /**
     * Posts the event to the main looper, as the real client does. The snapshot is taken now; the
     * event is dropped if the tree was reset before it runs.
     */
    private static void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), value);
        int posted = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (LOCK) {
                if (posted != generation || registration.removed) return;
            }
            registration.listener.onDataChange(snapshot);
        });
    }
}
