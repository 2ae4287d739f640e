// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor: removes the least recently used spans beyond maxBytes.
package com.google.android.exoplayer2.upstream.cache;

import java.util.LinkedHashSet;

public class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;
    private final LinkedHashSet<CacheSpan> spans = new LinkedHashSet<>(); // least recently used first
    private long size;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) { this.maxBytes = maxBytes; }

    /**
     * Evicts only after a span is added, whereas ExoPlayer's evictor also evicts in onStartFile to
     * make room beforehand.
     */
    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        spans.add(span);
        size += span.length;
        while (size > maxBytes) cache.removeSpan(spans.iterator().next());
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) { if (spans.remove(span)) size -= span.length; }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan span) { if (spans.remove(span)) spans.add(span); }
}
