// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls. The in-memory tree never refuses a read, so
// nothing here raises one yet; the type exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
