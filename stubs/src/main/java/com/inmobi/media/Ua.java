// Stand-in for InMobi's internal Ua: plain.
package com.inmobi.media;

import android.view.MotionEvent;
import android.view.View;

public final class Ua {
    // SDK touch handler; consumes nothing (false).
    public static boolean a(View view, MotionEvent event) { return false; }
}
