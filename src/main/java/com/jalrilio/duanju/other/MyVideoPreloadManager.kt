/*
 * A process-wide singleton hands urls to VideoPreloader and records each one in a shared set.
 * getCacheStatus reports every recorded url by asking VideoPreloader for its running jobs and
 * errors.
 */
package com.jalrilio.duanju.other

import android.content.Context
import com.jalrilio.duanju.ui.home.cache.cache3.VideoPreloader
import java.util.concurrent.ConcurrentHashMap

/**
 * Preloads the start of upcoming videos into the shared SimpleCache (cache3), which the pooled
 * players of VideoPlayerManager read from.
 */
class MyVideoPreloadManager private constructor(private val context: Context) {

    /**
     * [urls] is a comma-separated list, possibly empty. The first [bytes] of each url are cached.
     */
    fun startPreload(urls: String, bytes: Long) {
        // Spaces around commas and blank items are dropped: " a, ,b " gives a and b. A url already
        // requested is passed to VideoPreloader again.
        for (url in urls.split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            // Started first, so a url is listed only once its job is running.
            VideoPreloader.preload(context, url, bytes)
            requested.add(url)
        }
    }

    companion object {
        private var instance: MyVideoPreloadManager? = null
        /**
         * Held in the companion, so it spans instances; nothing here removes from it.
         */
        private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /**
         * Keeps the application context, so the singleton holds no activity.
         */
        @Synchronized
        fun getInstance(context: Context): MyVideoPreloadManager =
            instance ?: MyVideoPreloadManager(context.applicationContext).also { instance = it }

        /**
         * Each url given to startPreload: "loading" while its job runs, then its error text, or
         * "ok" once its bytes are cached.
         */
        fun getCacheStatus(): Map<String, String> = requested.associateWith {
            // A running job wins over an old error: a url with both shows "loading".
            if (VideoPreloader.getRunningJobs().containsKey(it)) "loading"
            else VideoPreloader.getPreloadErrors()[it] ?: "ok"
        }
    }
}
