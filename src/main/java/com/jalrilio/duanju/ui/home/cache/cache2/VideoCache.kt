/*
 * Owns one on-disk ExoPlayer SimpleCache in the app's cache directory, capped at 100MB with
 * least-recently-used eviction, and prefetches the first 1MB of each video on a three-thread pool.
 * precache queues doPrecache, which reads through a CacheDataSource so the bytes land in the
 * cache, then stores a CacheInfo in an in-memory map that every access locks on. precacheVideos
 * fans out to precache and counts finished URLs to drive the batch callbacks. Presence and ratio
 * queries read SimpleCache, while expiry and the info getters read only the map.
 */
package com.jalrilio.duanju.ui.home.cache.cache2

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * 视频缓存管理
 */
class VideoCache private constructor(private val context: Context) {

    companion object {
        private const val MAX_CACHE_BYTES = 100 * 1024 * 1024L // 100MB
        private const val PRECACHE_BYTES = 1024 * 1024L  // 1MB
        private const val CACHE_DIR_NAME = "video_cache"

        @Volatile
        private var instance: VideoCache? = null

        /**
         * Double-checked locking keeps a single SimpleCache per directory; applicationContext is
         * kept so no Activity is held.
         */
        fun getInstance(context: Context): VideoCache {
            return instance ?: synchronized(this) {
                instance ?: VideoCache(context.applicationContext).also { instance = it }
            }
        }
    }

    private val cacheDir: File
    private val simpleCache: SimpleCache
    private val databaseProvider: ExoDatabaseProvider
    /**
     * Every callback passed to precache runs on one of these pool threads, not the main thread.
     */
    private val executor = Executors.newFixedThreadPool(3)
    /**
     * Keyed by URL and held only in memory, so after a restart removeExpired cannot see bytes
     * cached by an earlier run.
     */
    private val cacheInfos = mutableMapOf<String, CacheInfo>()

    init {
        cacheDir = File(context.cacheDir, CACHE_DIR_NAME)

        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // 创建数据库提供者
        databaseProvider = ExoDatabaseProvider(context)

        // 创建缓存淘汰器
        val cacheEvictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES)

        // 创建缓存
        simpleCache = SimpleCache(cacheDir, cacheEvictor, databaseProvider)
    }

    /**
     * 创建数据源工厂
     */
    fun createDataSourceFactory(): CacheDataSource.Factory {
        val upstreamFactory = DefaultHttpDataSource.Factory()
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * 预缓存视频
     */
    fun precache(url: String, callback: PrecacheCallback? = null) {
        executor.execute {
            doPrecache(url, callback)
        }
    }

    /**
     * 执行预缓存
     */
    private fun doPrecache(url: String, callback: PrecacheCallback?) {
        try {
            val startTime = System.currentTimeMillis()
            val cacheKey = buildCacheKey(url)

            // 检查是否已经缓存
            if (isCached(url)) {
                callback?.onComplete()
                return
            }

            // 开始预缓存
            val dataSpec = DataSpec.Builder()
                .setUri(Uri.parse(url))
                .setPosition(0)
                .setLength(PRECACHE_BYTES)
                .build()

            val dataSourceFactory = createDataSourceFactory()
            val dataSource = dataSourceFactory.createDataSource()

            // If open throws, control jumps to onError and close is never reached.
            dataSource.open(dataSpec)

            // 读取数据以触发缓存
            val buffer = ByteArray(8192)
            var totalRead = 0L
            var bytesRead: Int

            try {
                // The DataSpec length bounds the read at 1MB, so read returns -1 at that limit or
                // at a shorter end of stream. With the 8192-byte buffer, progress after 64 reads
                // is 524288*100/1048576 = 50.
                while (totalRead < PRECACHE_BYTES) {
                    bytesRead = dataSource.read(buffer, 0, buffer.size)
                    if (bytesRead == -1) break

                    totalRead += bytesRead
                    val progress = (totalRead * 100 / PRECACHE_BYTES).toInt()
                    callback?.onProgress(progress)
                }
            } finally {
                dataSource.close()
            }

            // 记录缓存信息
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            // For a video shorter than 1MB, cachedBytes stays below totalBytes, so isComplete is
            // false even though the whole file was read.
            val cacheInfo = CacheInfo(
                url = url,
                cacheKey = cacheKey,
                cachedBytes = totalRead,
                totalBytes = PRECACHE_BYTES,
                cacheTime = System.currentTimeMillis(),
                downloadDuration = duration
            )

            synchronized(cacheInfos) {
                cacheInfos[url] = cacheInfo
            }

            callback?.onComplete()

        } catch (e: Exception) {
            callback?.onError(e)
        }
    }

    /**
     * 批量预缓存
     */
    fun precacheVideos(urls: List<String>, callback: BatchPrecacheCallback? = null) {
        // Success and error both increment the counter, so onAllComplete fires once, on whichever
        // URL finishes last. An empty list gets onStart(0) and nothing after it.
        val completed = AtomicInteger(0)
        val total = urls.size

        callback?.onStart(total)

        urls.forEach { url ->
            precache(url, object : PrecacheCallback {
                override fun onProgress(progress: Int) {
                    callback?.onUrlProgress(url, progress)
                }

                override fun onComplete() {
                    val current = completed.incrementAndGet()
                    callback?.onUrlComplete(url)
                    callback?.onProgress(current, total)
                    if (current == total) {
                        callback?.onAllComplete()
                    }
                }

                override fun onError(error: Exception) {
                    val current = completed.incrementAndGet()
                    callback?.onUrlError(url, error)
                    callback?.onProgress(current, total)
                    if (current == total) {
                        callback?.onAllComplete()
                    }
                }
            })
        }
    }

    /**
     * 检查是否已缓存
     */
    fun isCached(url: String): Boolean {
        val cacheKey = buildCacheKey(url)
        // True only if the whole first 1MB is cached with no gap.
        return simpleCache.isCached(cacheKey, 0, PRECACHE_BYTES)
    }

    /**
     * 分析URL更新预加载的进度
     */
    fun getCachedRatio(url: String): Float {
        val cacheKey = buildCacheKey(url)
        // Counts only contiguous bytes from position 0; a negative value means position 0 is not
        // cached. For example, 262144 bytes gives 0.25.
        val cachedLength = simpleCache.getCachedLength(cacheKey, 0, PRECACHE_BYTES)
        if (cachedLength >= 0) {
            return (cachedLength.toFloat() / PRECACHE_BYTES.toFloat()).coerceAtMost(1f)
        }
        return 0f
    }

    /**
     * 构建缓存键
     */
    private fun buildCacheKey(url: String): String {
        // The default factory uses the DataSpec key if set, otherwise the URI string, so the key
        // is the URL itself.
        return CacheKeyFactory.DEFAULT.buildCacheKey(
            DataSpec(Uri.parse(url))
        )
    }

    fun reserved() {}

    /**
     * 移除某个视频的缓存
     */
    fun removeCache(url: String): Boolean {
        return try {
            val cacheKey = buildCacheKey(url)
            simpleCache.removeResource(cacheKey)
            synchronized(cacheInfos) {
                cacheInfos.remove(url)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 清空所有缓存记录
     */
    fun clearAll(): Boolean {
        // Only the in-memory records are cleared; the cached bytes stay in SimpleCache.
        return try {
            synchronized(cacheInfos) {
                cacheInfos.clear()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 清理过期缓存
     */
    fun removeExpired(expireTimeMs: Long = 7 * 24 * 60 * 60 * 1000L): Int {
        // The default is seven days, or 604800000 ms.
        var removedCount = 0
        val currentTime = System.currentTimeMillis()
        val toRemove = mutableListOf<String>()

        synchronized(cacheInfos) {
            cacheInfos.forEach { (url, info) ->
                if (currentTime - info.cacheTime > expireTimeMs) {
                    toRemove.add(url)
                }
            }

            // removeCache locks cacheInfos again, which the re-entrant monitor allows on this
            // thread. Iterating toRemove rather than the map avoids modifying the map while
            // looping over it.
            toRemove.forEach { url ->
                if (removeCache(url)) {
                    removedCount++
                }
            }
        }

        return removedCount
    }

    /**
     * 获取所有缓存信息
     */
    fun getAllCacheInfo(): List<CacheInfo> {
        return synchronized(cacheInfos) {
            cacheInfos.values.toList()
        }
    }

    /**
     * 获取指定URL的缓存信息
     */
    fun getCacheInfo(url: String): CacheInfo? {
        return synchronized(cacheInfos) {
            cacheInfos[url]
        }
    }

    /**
     * 获取完成阈值（用于判断是否算缓存完成）
     */
    fun getCompletionThreshold(): Float {
        // This value is only reported through CacheStats; isCached and getCachedRatio do not use
        // it.
        return 0.85f // 85%即算完成
    }

    /**
     * 获取缓存统计信息
     */
    fun getCacheStats(): CacheStats {
        val usedSpace = simpleCache.getCacheSpace()
        // Computed from the fixed cap, not from free disk space.
        val availableSpace = MAX_CACHE_BYTES - usedSpace

        return CacheStats(MAX_CACHE_BYTES, usedSpace, availableSpace, synchronized(cacheInfos) { cacheInfos.size }, getCompletionThreshold())
    }

    /**
     * 释放资源
     */
    fun release() {
        try {
            // Any exception from release or shutdown is swallowed. shutdown blocks new tasks, but
            // tasks already queued still run.
            simpleCache.release()
            executor.shutdown()
        } catch (e: Exception) {
            // 忽略
        }
    }
}
