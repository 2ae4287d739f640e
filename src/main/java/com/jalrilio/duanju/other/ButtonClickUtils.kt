/*
 * Debounces clicks with one shared timestamp for the whole app, so a fast click on any button
 * counts as fast.
 */
package com.jalrilio.duanju.other

import android.os.SystemClock

object ButtonClickUtils {
    private const val INTERVAL = 500L
    /**
     * Starts at -500, so the first click is accepted even at uptime 0.
     */
    private var lastClick = -INTERVAL

    /** True when a click comes within [INTERVAL] ms of the last accepted one. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        // Rejected clicks do not move lastClick: taps at 0, 300 and 600 ms are accepted, rejected
        // and accepted.
        if (now - lastClick < INTERVAL) return true
        lastClick = now
        return false
    }
}
