/*
 * Starts background preloads of the head of a video, with at most one running per url, and exposes
 * the shared maps of running jobs and recorded errors. VideoCacheManager supplies the data source
 * factory, so the preloaded bytes go through the same cache the players read.
 */
package com.jalrilio.duanju.ui.home.cache.cache3

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs one PreloadJob per url on the IO dispatcher. PreloadJob records each url's last error and
 * removes the url from the running jobs when it ends.
 */
object VideoPreloader {
    /**
     * SupervisorJob keeps one failed preload from cancelling the scope and the other preloads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val preloadErrors = ConcurrentHashMap<String, String>()
    private val runningJobs = ConcurrentHashMap<String, Job>()

    fun getPreloadErrors(): MutableMap<String, String> = preloadErrors

    fun getRunningJobs(): MutableMap<String, Job> = runningJobs

    /**
     * Caches the first [size] bytes of [url]. Does nothing while that url is still running. The
     * job is registered before it starts, so it cannot finish before it is listed.
     */
    fun preload(context: Context, url: String, size: Long) {
        val app = context.applicationContext
        val job = scope.launch(start = CoroutineStart.LAZY) {
            PreloadJob.preload(url, size, app, VideoCacheManager.createDataSourceFactory(app))
        }
        // The lazy job starts only when its url was free. A second call for a busy url cancels its
        // own never-started job and leaves the first one running.
        if (runningJobs.putIfAbsent(url, job) == null) job.start() else job.cancel()
    }
}
