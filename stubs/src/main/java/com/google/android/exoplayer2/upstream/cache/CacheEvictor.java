// Stand-in for ExoPlayer's CacheEvictor: told of spans added, removed and read; removes spans to keep its limit.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    void onSpanAdded(Cache cache, CacheSpan span);

    void onSpanRemoved(Cache cache, CacheSpan span);

    /**
     * ExoPlayer's onSpanTouched is given the old and the new span, while this one is given only
     * the span.
     */
    void onSpanTouched(Cache cache, CacheSpan span);
}
