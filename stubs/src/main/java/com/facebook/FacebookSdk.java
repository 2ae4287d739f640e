// Stand-in for Facebook's FacebookSdk (plain).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    // Initialises the SDK; a no-op here.
    public static void sdkInitialize(Context context) {}
}
