// Stand-in for Firebase Realtime Database's ValueEventListener: called with the data snapshot.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);
}
