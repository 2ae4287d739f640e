// Stand-in for Firebase's FirebaseMessaging (plain): the token is a UUID made on the device, kept per install.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * Firebase's getInstance throws IllegalStateException before initializeApp, while here
     * getToken's task fails instead.
     */
    public static FirebaseMessaging getInstance() { return instance; }

    public Task<String> getToken() {
        try {
            SharedPreferences prefs = FirebaseApp.getInstance().context.getSharedPreferences("firebase_messaging", 0);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            return new Task<>(token, null);
        } catch (IllegalStateException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> subscribeToTopic(String topic) { return new Task<>(null, null); }
}
