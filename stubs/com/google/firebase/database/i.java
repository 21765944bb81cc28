// Stand-in for Firebase Realtime Database's ValueEventListener (obfuscated to
// com.google.firebase.database.i): called with the data snapshot.
package com.google.firebase.database;

public interface i {
    void a(a snapshot);
}
