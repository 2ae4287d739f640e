// Stand-in for Facebook's AppEventsLogger (plain): nothing is logged.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    public static final Companion b = new Companion();

    public static final class Companion {
        // Activates app-event logging (activateApp); a no-op here.
        public void a(Application application) {}
    }
}
