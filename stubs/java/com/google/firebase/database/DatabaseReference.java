package com.google.firebase.database;

/**
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): a place in the
 * database. The stand-in hands out the root only, so a reference's root is itself.
 */
public class DatabaseReference {

    DatabaseReference() {
    }

    public DatabaseReference getRoot() {
        return this;
    }
}
