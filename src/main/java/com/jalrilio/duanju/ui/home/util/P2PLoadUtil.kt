/*
 * Passes the whole urls string unchanged to the shared HTTP preload manager, which accepts several
 * URLs in one string, and logs it first.
 */
package com.jalrilio.duanju.ui.home.util

import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.other.MLog
import com.jalrilio.duanju.other.MyVideoPreloadManager

object P2PLoadUtil {
    /** No P2P engine ships with the app, so the P2P path preloads the first MiB of each URL over HTTP. */
    fun preload(urls: String) {
        MLog.d("P2PLoadUtil", "preload over HTTP: $urls")
        MyVideoPreloadManager.getInstance(AppApplication.getInstance()).startPreload(urls, 1048576L)
    }
}
