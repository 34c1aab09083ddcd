// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
