// Stand-in for AndroidUtilCode's Utils: finds the running Application; holds the app status listener type.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;

public final class Utils {
    private Utils() {}

    /**
     * Looks the Application up again on each call, while the real Utils caches the one given to
     * init.
     */
    static Application app() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (app == null) throw new IllegalStateException("no Application yet");
        return (Application) app;
    }

    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
