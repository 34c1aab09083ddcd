// Stand-in for com.google.firebase:firebase-storage, which no registry serves. Written for this
// project; it holds only the member the app calls: getInstance(). The app keeps the instance in a
// field it never uses (uploads go through the app's own server), so the class does nothing else.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }
}
