/*
 * All callers share one timestamp, so taps on different views can pair up.
 */
package com.jalrilio.duanju.other

import android.os.SystemClock

object DoubleClickHelper {
    /**
     * Half of Long.MIN_VALUE, so now minus it cannot overflow yet never falls under time; a hit
     * resets it so a third tap starts a new pair.
     */
    private var lastClick = Long.MIN_VALUE / 2

    /** True on the second call within [time] ms of the first. */
    @JvmStatic
    fun isOnDoubleClick(time: Int): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - lastClick < time) {
            lastClick = Long.MIN_VALUE / 2
            return true
        }
        lastClick = now
        return false
    }
}
