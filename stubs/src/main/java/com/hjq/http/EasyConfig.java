// Stand-in for EasyHttp's EasyConfig: the global request configuration (client, server, handler, retries, interceptor).
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static volatile EasyConfig installed;
    private final OkHttpClient client;
    private IRequestServer server;
    private IRequestHandler handler;
    private IRequestInterceptor interceptor;
    private boolean logEnabled;
    private int retryCount;
    private long retryTime;

    private EasyConfig(OkHttpClient client) { this.client = client; }

    public static EasyConfig with(OkHttpClient client) { return new EasyConfig(client); }

    public static EasyConfig getInstance() {
        if (installed == null) throw new IllegalStateException("EasyConfig.into() was not called");
        return installed;
    }

    public EasyConfig setLogEnabled(boolean enabled) { logEnabled = enabled; return this; }
    public EasyConfig setServer(IRequestServer server) { this.server = server; return this; }
    public EasyConfig setHandler(IRequestHandler handler) { this.handler = handler; return this; }
    public EasyConfig setRetryCount(int count) { retryCount = Math.max(0, count); return this; }
    public EasyConfig setRetryTime(long millis) { retryTime = Math.max(0, millis); return this; }
    public EasyConfig setInterceptor(IRequestInterceptor interceptor) { this.interceptor = interceptor; return this; }

    /**
     * Nothing is checked here, whereas EasyHttp's into() throws IllegalArgumentException when the
     * client, server or handler is missing or the host is not a valid URL.
     */
    public void into() { installed = this; }

    public OkHttpClient getClient() { return client; }
    public IRequestServer getServer() { return server; }
    public IRequestHandler getHandler() { return handler; }
    public IRequestInterceptor getInterceptor() { return interceptor; }
    public boolean isLogEnabled() { return logEnabled; }
    public int getRetryCount() { return retryCount; }
    public long getRetryTime() { return retryTime; }
}
