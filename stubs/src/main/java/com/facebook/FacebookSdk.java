// Stand-in for Facebook's FacebookSdk (plain).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    // Initialises the SDK (sdkInitialize); a no-op here.
    public static void V(Context context) {}
}
