// Stand-in for danikula's video cache proxy: plain, no proxy; URLs are played directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {}

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        public Builder(Context context) {}

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
