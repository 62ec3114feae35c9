// Stand-in for the Firebase Realtime Database client (not served here; a server): the database file could not be read.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
