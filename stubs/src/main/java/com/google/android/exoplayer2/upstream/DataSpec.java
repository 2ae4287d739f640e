// Stand-in for ExoPlayer's DataSpec: the URI, byte range and cache key of a read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri) { this(uri, 0, C.LENGTH_UNSET); }

    public DataSpec(Uri uri, long position, long length) { this(uri, position, length, null); }

    /**
     * No checks here; ExoPlayer rejects a negative position and a length neither positive nor
     * unset.
     */
    private DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    public static final class Builder {
        private Uri uri;
        private long position;
        private long length = C.LENGTH_UNSET;
        private String key;

        public Builder setUri(Uri uri) { this.uri = uri; return this; }

        public Builder setPosition(long position) { this.position = position; return this; }

        public Builder setLength(long length) { this.length = length; return this; }

        public Builder setKey(String key) { this.key = key; return this; }

        /**
         * A null URI passes; ExoPlayer's build throws.
         */
        public DataSpec build() { return new DataSpec(uri, position, length, key); }
    }
}
