// Stand-in for the Firebase Realtime Database client (not served here; a server): a path into the tree of the
// local JSON file named by the system property "firebase.database.file".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** Reads the file once and answers on the main thread, as the real client does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object value;
            try {
                String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
                value = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError());
                return;
            }
            for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
            }
            listener.onDataChange(new DataSnapshot(value));
        });
    }
}
