/*
 * Pins the app to light mode: from Android 12 it sets the app's night mode to off through
 * UiModeManager, and on older releases it calls nothing.
 */
package com.jalrilio.duanju.other

import android.app.Application
import android.app.UiModeManager
import android.os.Build

object DarkModeUtils {
    /** The app uses the light theme; from Android 12 the system is told so, before that the theme decides. */
    @JvmStatic
    fun init(application: Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            application.getSystemService(UiModeManager::class.java)?.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO)
        }
    }
}
