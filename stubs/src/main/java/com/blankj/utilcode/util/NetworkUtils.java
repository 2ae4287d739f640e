// Stand-in for AndroidUtilCode's NetworkUtils: asks ConnectivityManager.
package com.blankj.utilcode.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {}

    // true when the active network is connected
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        ConnectivityManager cm = Utils.app().getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
