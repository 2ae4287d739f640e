// Stand-in for hjq MultiLanguages: keeps the app locale in SharedPreferences and applies it to Resources.
package com.hjq.language;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import java.util.Locale;

public final class MultiLanguages {
    private static OnLanguageListener listener;
    private static Locale systemLocale;

    private MultiLanguages() {}

    // initialises; with inject, each new activity gets the app locale before its onCreate
    public static void init(Application app, boolean inject) {
        systemLocale = system();
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration c) {
                Locale old = systemLocale;
                systemLocale = system();
                if (!systemLocale.equals(old) && listener != null) listener.onSystemLocaleChange(old, systemLocale);
                if (stored(app) != null) apply(app.getResources(), getAppLanguage(app));
            }

            @Override
            public void onLowMemory() {}
        });
        if (!inject) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity a, Bundle s) {
                if (stored(a) != null) apply(a.getResources(), getAppLanguage(a));
            }

            @Override
            public void onActivityCreated(Activity a, Bundle s) {}

            @Override
            public void onActivityStarted(Activity a) {}

            @Override
            public void onActivityResumed(Activity a) {}

            @Override
            public void onActivityPaused(Activity a) {}

            @Override
            public void onActivityStopped(Activity a) {}

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle s) {}

            @Override
            public void onActivityDestroyed(Activity a) {}
        });
    }

    // sets the app locale; true when it changed
    public static boolean setAppLanguage(Context context, Locale locale) {
        Locale old = getAppLanguage(context);
        prefs(context).edit().putString("key_language", locale.toLanguageTag()).apply();
        apply(context.getApplicationContext().getResources(), locale);
        apply(context.getResources(), locale);
        if (old.equals(locale)) return false;
        if (listener != null) listener.onAppLocaleChange(old, locale);
        return true;
    }

    // the locale-change listener
    public static void setOnLanguageListener(OnLanguageListener languageListener) {
        listener = languageListener;
    }

    // the app locale: the stored one, else the system's
    public static Locale getAppLanguage(Context context) {
        Locale l = stored(context);
        return l != null ? l : system();
    }

    // wraps a base context so its resources use the stored locale
    public static Context attach(Context base) {
        Locale l = base == null ? null : stored(base);
        if (l == null) return base;
        Configuration c = new Configuration(base.getResources().getConfiguration());
        c.setLocale(l);
        return base.createConfigurationContext(c);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("language_setting", Context.MODE_PRIVATE);
    }

    private static Locale stored(Context context) {
        String tag = prefs(context).getString("key_language", null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    private static Locale system() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources res, Locale locale) {
        Configuration c = new Configuration(res.getConfiguration());
        c.setLocale(locale);
        res.updateConfiguration(c, res.getDisplayMetrics());
    }
}
