// Stand-in for the Firebase Realtime Database client (not served here; a server): the value at one path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
