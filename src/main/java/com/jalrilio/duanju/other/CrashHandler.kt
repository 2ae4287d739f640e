/*
 * Installs a default uncaught-exception handler that logs each crash and then passes it to the
 * handler it replaced.
 */
package com.jalrilio.duanju.other

import android.app.Application
import android.util.Log

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
object CrashHandler {

    private class Handler(private val next: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            Log.e("CrashHandler", "Uncaught exception in ${t.name}", e)
            // With no earlier handler, logging is all that happens.
            next?.uncaughtException(t, e)
        }
    }

    @JvmStatic
    fun register(application: Application) {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Skips the install when our handler is already the default, so a second register cannot
        // chain it to itself.
        if (current !is Handler) Thread.setDefaultUncaughtExceptionHandler(Handler(current))
    }
}
