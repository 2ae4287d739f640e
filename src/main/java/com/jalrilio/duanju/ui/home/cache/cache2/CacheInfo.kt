/*
 * Snapshot of one prefetch result, from which a fractional progress and a done flag are derived.
 */
package com.jalrilio.duanju.ui.home.cache.cache2

/**
 * 缓存信息数据类
 */
data class CacheInfo(
    val url: String,                    // 视频URL
    val cacheKey: String,               // 缓存键
    val cachedBytes: Long,              // 已缓存字节数
    val totalBytes: Long,               // 总缓存大小
    val cacheTime: Long,                // 缓存时间（毫秒时间戳）
    val downloadDuration: Long          // 下载耗时（毫秒）
) {
    /**
     * 获取缓存进度（0.0-1.0）
     */
    fun getProgress(): Float {
        // A totalBytes of 0 does not throw here; float division yields NaN or Infinity.
        return cachedBytes.toFloat() / totalBytes
    }

    /**
     * 是否缓存完成
     */
    fun isComplete(): Boolean {
        return cachedBytes >= totalBytes
    }
}
