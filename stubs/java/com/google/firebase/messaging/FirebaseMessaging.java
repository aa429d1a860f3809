// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): getToken() gives a
// completed task holding a token made on this device, a random UUID-based string made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final String token = "local-" + UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        // The task is already finished here, whereas Firebase's token task completes later.
        return new Task<>(token);
    }
}
