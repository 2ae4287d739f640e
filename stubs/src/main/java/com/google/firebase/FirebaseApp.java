// Stand-in for Firebase's FirebaseApp (plain): keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    public final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    // Initialises Firebase and returns the default app.
    public static synchronized FirebaseApp initializeApp(Context context) {
        // This never returns null, whereas Firebase returns null when it finds no options in
        // resources.
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return instance;
    }
}
