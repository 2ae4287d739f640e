// Stand-in for AndroidUtilCode's AppUtils: package name and foreground/background tracking.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppUtils {
    private static final List<Utils.OnAppStatusChangedListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Set<Activity> STARTED = new HashSet<>();
    private static Application tracked;
    private static boolean background;

    private AppUtils() {}

    public static String getAppPackageName() {
        return Utils.app().getPackageName();
    }

    public static void registerAppStatusChangedListener(Utils.OnAppStatusChangedListener listener) {
        track();
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void unregisterAppStatusChangedListener(Utils.OnAppStatusChangedListener listener) {
        LISTENERS.remove(listener);
    }

    // Counts only activities seen starting, so one started before tracking began cannot end the foreground.
    private static void track() {
        Application app = Utils.app();
        if (app == tracked) return;
        tracked = app;
        STARTED.clear();
        LISTENERS.clear();
        background = false;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity a) {
                if (app != tracked) return;
                if (STARTED.isEmpty() && background) {
                    background = false;
                    for (Utils.OnAppStatusChangedListener l : LISTENERS) l.onForeground(a);
                }
                STARTED.add(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (app != tracked || !STARTED.remove(a) || !STARTED.isEmpty() || a.isChangingConfigurations()) return;
                background = true;
                for (Utils.OnAppStatusChangedListener l : LISTENERS) l.onBackground(a);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {}

            @Override
            public void onActivityResumed(Activity a) {}

            @Override
            public void onActivityPaused(Activity a) {}

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}

            @Override
            public void onActivityDestroyed(Activity a) {
                STARTED.remove(a);
            }
        });
    }
}
