/*
 * Writes the first finalPreloadSize bytes of a URL into the cache behind the given CacheDataSource
 * factory, blocking the caller until done.
 */
package com.jalrilio.duanju.ui.home.cache.cache3

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter

internal object CacheWriteJob {

    /**
     * 将byte存储到 SimpleCache内部
     */
    fun cache(url: String, finalPreloadSize: Long, context: Context, dataSourceFactory: CacheDataSource.Factory) {
        // Offset 0 and length finalPreloadSize: a length of 1048576 writes only the first 1 MB.
        val dataSpec = DataSpec(Uri.parse(url), 0, finalPreloadSize)
        // 确保 SimpleCache 已初始化
        VideoCacheManager.getCache(context)
        val cacheDataSource = dataSourceFactory.createDataSource()

        val cacheWriter = CacheWriter(
            cacheDataSource,
            dataSpec,
            null,
            WriterProgressListener()
        )
        // Returns only after the range is cached, or throws IOException on failure.
        cacheWriter.cache()
    }


}
