/*
 * ExoPlayer CacheWriter progress listener whose onProgress discards every update, for cache writes
 * that need no progress reporting.
 */
package com.jalrilio.duanju.ui.home.cache.cache3;

import com.google.android.exoplayer2.upstream.cache.CacheWriter;

// 忽略缓存写入进度
public final class WriterProgressListener implements CacheWriter.ProgressListener {
    public WriterProgressListener() {
    }

    @Override
    public final void onProgress(long requestLength, long bytesCached, long newBytesCached) {
    }
}
