// Stand-in for ExoPlayer's Clock: DEFAULT reads SystemClock.uptimeMillis (Robolectric's clock in tests).
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = SystemClock::uptimeMillis;

    long uptimeMillis();
}
