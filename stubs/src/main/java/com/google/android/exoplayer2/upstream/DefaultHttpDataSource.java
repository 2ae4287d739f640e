// Stand-in for ExoPlayer's DefaultHttpDataSource: real HTTP GETs with Range requests (HttpURLConnection).
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {
    public static final class Factory implements HttpDataSource.Factory {
        private boolean allowCrossProtocolRedirects;
        private int connectTimeoutMs = 8000;
        private int readTimeoutMs = 8000;
        private String userAgent;

        public Factory setAllowCrossProtocolRedirects(boolean allow) { allowCrossProtocolRedirects = allow; return this; }

        public Factory setConnectTimeoutMs(int ms) { connectTimeoutMs = ms; return this; }

        public Factory setReadTimeoutMs(int ms) { readTimeoutMs = ms; return this; }

        public Factory setUserAgent(String userAgent) { this.userAgent = userAgent; return this; }

        @Override
        public DefaultHttpDataSource createDataSource() { return new DefaultHttpDataSource(this); }
    }

    private final Factory config;
    private HttpURLConnection connection;
    private InputStream stream;
    private long bytesRemaining;

    private DefaultHttpDataSource(Factory config) { this.config = config; }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        int code;
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setReadTimeout(config.readTimeoutMs);
            connection.setInstanceFollowRedirects(false);
            if (config.userAgent != null) connection.setRequestProperty("User-Agent", config.userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Past 20 redirects this ends as a response-code error; ExoPlayer throws
            // NoRouteToHostException.
            if (code / 100 != 3 || location == null || redirects == 20) break;
            URL next = new URL(url, location);
            connection.disconnect();
            if (!config.allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                // A plain IOException here, where ExoPlayer throws an HttpDataSourceException.
                throw new IOException("Cross-protocol redirect to " + next);
            }
            url = next;
        }
        if (code / 100 != 2) {
            close();
            // A plain IOException; ExoPlayer throws InvalidResponseCodeException, which carries
            // the code and headers.
            throw new IOException("Response code " + code + " for " + dataSpec.uri);
        }
        stream = connection.getInputStream();
        long contentLength = connection.getContentLengthLong();
        if (code == 200 && dataSpec.position > 0) { // the server ignored the Range header
            stream.skipNBytes(dataSpec.position);
            if (contentLength >= 0) contentLength = Math.max(0, contentLength - dataSpec.position);
        }
        if (dataSpec.length == C.LENGTH_UNSET) bytesRemaining = contentLength >= 0 ? contentLength : C.LENGTH_UNSET;
        else bytesRemaining = contentLength >= 0 ? Math.min(dataSpec.length, contentLength) : dataSpec.length;
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        if (bytesRemaining == 0 || stream == null) return C.RESULT_END_OF_INPUT;
        int read = stream.read(buffer, offset, bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining));
        if (read == -1) return C.RESULT_END_OF_INPUT;
        if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) stream.close();
        } finally {
            stream = null;
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
