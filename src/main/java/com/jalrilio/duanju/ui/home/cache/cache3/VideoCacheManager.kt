/*
 * Owns one lazily built SimpleCache under the app cache directory, capped by least-recently-used
 * eviction. It also hands out CacheDataSource factories that read through that cache and fetch
 * misses over HTTP. Every other method calls getCache first, so whichever caller arrives first
 * pays for creating the cache. Nothing here ever releases the cache.
 */
package com.jalrilio.duanju.ui.home.cache.cache3

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object VideoCacheManager {
    /**
     * Null until the first getCache call; after that the same instance is always returned, because
     * nothing resets it.
     */
    private var cache: SimpleCache? = null
    // 500MB 缓存上限
    private const val MAX_CACHE_SIZE = 500L * 1024 * 1024
    private const val TAG = "VideoCacheManager"

    fun createDataSourceFactory(context: Context): CacheDataSource.Factory {
        // Cross-protocol redirects let http-to-https hops succeed, which the default HTTP source
        // refuses.
        val upstreamFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        return CacheDataSource.Factory()
            .setCache(getCache(context))
            .setUpstreamDataSourceFactory(upstreamFactory)
            // 确保在缓存读取失败时能回退到网络
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * Synchronized so that concurrent first calls cannot build two SimpleCache instances over the
     * same directory, which SimpleCache does not allow.
     */
    @Synchronized
    fun getCache(context: Context): SimpleCache {
        if (cache == null) {
            val cacheDir = File(context.cacheDir, "video_cache")
            // 确保目录存在
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
                Log.d(TAG, "创建缓存目录: ${cacheDir.absolutePath}")
            }

            val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE)
            cache = SimpleCache(cacheDir, evictor, StandaloneDatabaseProvider(context))
            Log.d(TAG, "全局 SimpleCache 初始化完成，上限: ${MAX_CACHE_SIZE / (1024 * 1024)}MB")
        }
        return cache!!
    }

    fun getCachedLength(context: Context, url: String): Long {
        return try {
            // Counts the contiguous cached bytes from offset 0 with unbounded length, using the
            // URL as the key. Any failure reports 0, so callers treat errors as nothing cached.
            getCache(context).getCachedLength(url, 0, C.LENGTH_UNSET.toLong())
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 清除所有视频缓存
     */
    fun clearCache(context: Context) {
        try {
            val cache = getCache(context)
            // Copies the keys first, so removing resources does not change the set being iterated.
            val keys = cache.keys.toList()
            keys.forEach { key ->
                cache.removeResource(key)
            }
            Log.d(TAG, "所有缓存已清除")
        } catch (e: Exception) {
            Log.e(TAG, "清除缓存失败", e)
        }
    }
}
