// Stand-in for ExoPlayer's CacheSpan: a byte range of a key kept in one file, or a hole (file null; length may be unset).
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public class CacheSpan {
    public final String key;
    public final long position;
    public final long length;
    public final File file;

    public CacheSpan(String key, long position, long length, File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.file = file;
    }
}
