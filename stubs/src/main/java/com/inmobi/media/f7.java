// Stand-in for InMobi's internal f7: plain.
package com.inmobi.media;

import android.view.MotionEvent;
import android.view.View;

public final class f7 {
    // SDK touch handler; consumes nothing (false).
    public static boolean a(View view, MotionEvent event) { return false; }
}
