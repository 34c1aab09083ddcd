// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the shared tree. Writes apply at once; the returned task has already succeeded,
 * so its listeners run on the main looper.
 */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Tree.path(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** Replaces the node; null deletes it. */
    public Task<Void> setValue(Object value) {
        Tree.write(Collections.singletonMap(path, ValueMapper.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Sets each key, a child name or a slash path below this node, as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Tree.path(path, e.getKey()), ValueMapper.toTree(e.getValue()));
        }
        Tree.write(writes);
        return Tasks.forResult(null);
    }

    /** Runs the handler on the current value and stores the value it leaves, as one change. */
    public void runTransaction(Transaction.Handler handler) {
        Tree.transact(this, handler);
    }

    @Override
    public String toString() {
        return "DatabaseReference " + Tree.toString(path);
    }
}
