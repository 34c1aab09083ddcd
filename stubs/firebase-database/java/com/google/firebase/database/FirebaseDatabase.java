// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls, plus reset() for tests. The data is one
// in-memory tree shared by the whole process (see Tree).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Tree.path(Tree.ROOT, ""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.path(Tree.ROOT, path));
    }

    /** Clears the tree and drops every listener, including events not yet delivered. */
    public static void reset() {
        Tree.reset();
    }
}
