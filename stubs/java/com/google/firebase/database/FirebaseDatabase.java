package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client, a sign-in backed service that can't be had
 * here: one database per app whose references name places in it, with nothing stored or synced.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final DatabaseReference root = new DatabaseReference();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
