// Stand-in for Facebook's AppEventsLogger (plain): nothing is logged.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    // Activates app-event logging; a no-op here.
    public static void activateApp(Application application) {}
}
