// Stand-in for ExoPlayer's Cache: byte ranges of resources kept on disk under a key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Set;

public interface Cache {
    boolean isCached(String key, long position, long length);

    /** Negative: minus the length of the hole at position. */
    long getCachedLength(String key, long position, long length);

    void removeResource(String key);

    /** Bytes the cache's spans take on disk. */
    long getCacheSpace();

    Set<String> getKeys();

    void release();

    /** The cached span holding position, or the hole there (file null). */
    CacheSpan startReadWrite(String key, long position, long length);

    /**
     * ExoPlayer's startFile also takes a length, and its commitFile takes the file and length.
     */
    File startFile(String key, long position);

    void commitFile(String key, long position, File file);

    void removeSpan(CacheSpan span);

    /** Length of the whole resource, or C.LENGTH_UNSET. */
    long getContentLength(String key);

    void setContentLength(String key, long length);
}
