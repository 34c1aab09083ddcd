// Stand-in for com.google.firebase:firebase-database, which no registry serves. Written for this
// project; it holds only the members the app calls.
package com.google.firebase.database;

/** A read-and-write of one node that no other write can come between. */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;

        Result(boolean success) {
            this.success = success;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true);
    }
}
