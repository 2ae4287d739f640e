package com.jalrilio.duanju.ui.home.cache.cache3

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull

internal object PreloadJob {
    /**
     * 每个任务 单独处理异常
     * 超时或出错时记录原因，结束后从进行中的任务中移除
     */
    suspend fun preload(
        url: String,
        finalPreloadSize: Long,
        context: Context,
        dataSourceFactory: CacheDataSource.Factory,
    ) {
        try {
            // Clears an old error before the new attempt.
            VideoPreloader.getPreloadErrors().remove(url)
            // Cache returns Unit, so null here only means the 10-second timeout fired. The timeout
            // interrupts the blocking write, which then ends in InterruptedIOException.
            withTimeoutOrNull(10_000L) {
                runInterruptible { CacheWriteJob.cache(url, finalPreloadSize, context, dataSourceFactory) }
            } ?: run { VideoPreloader.getPreloadErrors()[url] = "超时" }
        } catch (e: InterruptedIOException) {
            VideoPreloader.getPreloadErrors()[url] = "超时"
        } catch (e: Exception) {
            // Cancellation is not recorded as an error.
            if (e !is CancellationException) { VideoPreloader.getPreloadErrors()[url] = e.message ?: "未知错误" }
        } finally {
            // Runs on every outcome, so the url no longer counts as running.
            VideoPreloader.getRunningJobs().remove(url)
        }
    }
}
