// Stand-in for Firebase Performance's FirebasePerfUrlConnection (plain): no tracing.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    /**
     * This returns the argument itself, whereas Firebase returns a wrapping connection for HTTP
     * and HTTPS URL connections.
     */
    public static Object instrument(Object connection) { return connection; }
}
