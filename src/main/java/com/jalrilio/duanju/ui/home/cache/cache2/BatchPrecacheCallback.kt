/*
 * Callbacks for a batch prefetch: one event per URL, running totals, and a final signal once every
 * URL has finished.
 */
package com.jalrilio.duanju.ui.home.cache.cache2

/**
 * 批量预缓存回调接口
 */
interface BatchPrecacheCallback {
    fun onStart(total: Int) {}
    fun onProgress(completed: Int, total: Int)
    fun onAllComplete()
    fun onUrlProgress(url: String, progress: Int) {}
    fun onUrlComplete(url: String) {}
    fun onUrlError(url: String, error: Exception) {}
}
