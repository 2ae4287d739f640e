package com.jalrilio.duanju;

/** Written by hand: aapt makes no BuildConfig. Only the members the code reads. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String BUILD_TYPE = "debug";
}
