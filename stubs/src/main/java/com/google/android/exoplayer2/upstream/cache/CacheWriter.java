// Stand-in for ExoPlayer's CacheWriter: reads the holes of a range through a CacheDataSource (so they get cached),
// reporting progress.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class CacheWriter {
    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private final CacheDataSource dataSource;
    private final Cache cache;
    private final DataSpec dataSpec;
    private final String key;
    private final byte[] buffer;
    private final ProgressListener listener;
    private long bytesCached;
    private volatile boolean cancelled;

    public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, byte[] temporaryBuffer, ProgressListener listener) {
        this.dataSource = dataSource;
        this.cache = dataSource.getCache();
        this.dataSpec = dataSpec;
        this.key = dataSource.getCacheKeyFactory().buildCacheKey(dataSpec);
        this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[128 * 1024];
        this.listener = listener;
    }

    public void cancel() { cancelled = true; }

    /** Blocks until the range is cached; InterruptedIOException once cancelled. */
    public void cache() throws IOException {
        long end = dataSpec.length == C.LENGTH_UNSET ? Long.MAX_VALUE : dataSpec.position + dataSpec.length;
        for (long position = dataSpec.position; position < end; ) {
            checkCancelled();
            long total = cache.getContentLength(key);
            if (total != C.LENGTH_UNSET && position >= total) break;
            long cached = cache.getCachedLength(key, position, end == Long.MAX_VALUE ? C.LENGTH_UNSET : end - position);
            if (cached > 0) {
                position += cached;
                bytesCached += cached;
                report(0);
                continue;
            }
            long hole = -cached >= Long.MAX_VALUE - position ? C.LENGTH_UNSET : -cached;
            long read = 0;
            try {
                dataSource.open(new DataSpec.Builder().setUri(dataSpec.uri).setPosition(position).setLength(hole).setKey(key).build());
                for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                    checkCancelled();
                    read += n;
                    bytesCached += n;
                    report(n);
                }
            } finally {
                dataSource.close();
            }
            position += read;
            if (hole == C.LENGTH_UNSET || read < hole) break; // the resource ended
        }
    }

    private void checkCancelled() throws InterruptedIOException {
        if (cancelled || Thread.currentThread().isInterrupted()) throw new InterruptedIOException("cancelled");
    }

    private void report(long newBytes) {
        // The request length passed is always dataSpec.length, so an open-ended request reports
        // C.LENGTH_UNSET throughout, whereas ExoPlayer's CacheWriter reports the resolved length
        // once the end of the resource is known.
        if (listener != null) listener.onProgress(dataSpec.length, bytesCached, newBytes);
    }
}
