// Stand-in for ExoPlayer's CacheDataSource: serves cached spans and fetches the holes upstream, writing them into the
// cache as it reads.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {
    /** A span that fails to read is dropped and fetched again from upstream. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamFactory;
        private int flags;

        public Factory setCache(Cache cache) { this.cache = cache; return this; }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory factory) { upstreamFactory = factory; return this; }

        public Factory setFlags(int flags) { this.flags = flags; return this; }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache, upstreamFactory == null ? null : upstreamFactory.createDataSource(), flags);
        }
    }

    private final Cache cache;
    private final DataSource upstream;
    private final int flags;
    private Uri uri;
    private String key;
    private long readPosition, bytesRemaining;
    private boolean upstreamOpen;
    private CacheSpan span;
    private RandomAccessFile cacheFile;
    private long cacheFileRemaining, upstreamRemaining, writeStart;
    private File writeFile;
    private FileOutputStream writeOut;

    public CacheDataSource(Cache cache, DataSource upstream, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.flags = flags;
    }

    public Cache getCache() { return cache; }

    /**
     * Always the default, even for keys; ExoPlayer's returns the key factory set on its Factory.
     */
    public CacheKeyFactory getCacheKeyFactory() { return CacheKeyFactory.DEFAULT; }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec);
        readPosition = dataSpec.position;
        bytesRemaining = dataSpec.length;
        long total = cache.getContentLength(key);
        if (total != C.LENGTH_UNSET) {
            long left = Math.max(0, total - readPosition);
            bytesRemaining = bytesRemaining == C.LENGTH_UNSET ? left : Math.min(bytesRemaining, left);
        }
        if (bytesRemaining != 0) openNext();
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        while (true) {
            if (bytesRemaining == 0 || (cacheFile == null && !upstreamOpen && !openNext())) return C.RESULT_END_OF_INPUT;
            int read;
            if (cacheFile != null) {
                if (cacheFileRemaining == 0) { // span done
                    closeCurrent();
                    continue;
                }
                try {
                    read = cacheFile.read(buffer, offset, (int) Math.min(length, cacheFileRemaining));
                    if (read < 0) throw new EOFException("Cache file cut short: " + span.file);
                } catch (IOException e) {
                    onCacheError(e);
                    continue;
                }
                cacheFileRemaining -= read;
            } else {
                read = upstreamRemaining == 0 ? -1
                        : upstream.read(buffer, offset, upstreamRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, upstreamRemaining));
                if (read == C.RESULT_END_OF_INPUT) {
                    boolean holeDone = upstreamRemaining == 0;
                    closeCurrent();
                    if (!holeDone) { // the resource ends here
                        cache.setContentLength(key, readPosition);
                        bytesRemaining = 0;
                    }
                    continue;
                }
                if (upstreamRemaining != C.LENGTH_UNSET) upstreamRemaining -= read;
                write(buffer, offset, read);
            }
            readPosition += read;
            if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
            return read;
        }
    }

    @Override
    public void close() throws IOException { closeCurrent(); }

    /** Opens the cached span or the upstream hole at readPosition; false at the known end of the resource. */
    private boolean openNext() throws IOException {
        long total = cache.getContentLength(key);
        if (total != C.LENGTH_UNSET && readPosition >= total) {
            bytesRemaining = 0;
            return false;
        }
        span = cache.startReadWrite(key, readPosition, bytesRemaining);
        if (span.file != null) {
            try {
                cacheFile = new RandomAccessFile(span.file, "r");
                cacheFile.seek(readPosition - span.position);
                cacheFileRemaining = span.position + span.length - readPosition;
                if (bytesRemaining != C.LENGTH_UNSET) cacheFileRemaining = Math.min(cacheFileRemaining, bytesRemaining);
                return true;
            } catch (IOException e) {
                onCacheError(e);
                return openNext();
            }
        }
        long hole = span.length;
        if (upstream == null) throw new IOException("No upstream data source for " + uri);
        long opened = upstream.open(new DataSpec.Builder().setUri(uri).setPosition(readPosition).setLength(hole).setKey(key).build());
        upstreamOpen = true;
        upstreamRemaining = opened != C.LENGTH_UNSET ? opened : hole;
        if (opened != C.LENGTH_UNSET && (hole == C.LENGTH_UNSET || opened < hole)) { // the resource ends in this hole
            cache.setContentLength(key, readPosition + opened);
            bytesRemaining = opened;
        }
        writeStart = readPosition;
        writeFile = cache.startFile(key, readPosition);
        writeOut = new FileOutputStream(writeFile);
        return true;
    }

    private void onCacheError(IOException e) throws IOException {
        closeCurrent();
        // With the flag, the span is removed and the read goes on at once; in ExoPlayer the error
        // is still thrown, and only later open, read and close cycles bypass the cache.
        if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw e;
        cache.removeSpan(span);
    }

    private void write(byte[] buffer, int offset, int length) throws IOException {
        if (writeOut == null) return;
        try {
            writeOut.write(buffer, offset, length);
        } catch (IOException e) { // keep serving the bytes, stop caching them
            writeOut.close();
            writeOut = null;
            writeFile.delete();
        }
    }

    private void closeCurrent() throws IOException {
        try {
            if (cacheFile != null) cacheFile.close();
            if (upstreamOpen) upstream.close();
        } finally {
            cacheFile = null;
            upstreamOpen = false;
            if (writeOut != null) {
                writeOut.close();
                writeOut = null;
                cache.commitFile(key, writeStart, writeFile);
            }
        }
    }
}
