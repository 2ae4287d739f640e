/*
 * Receives per-url byte counts while a prefill runs, then either the final size or a failure
 * message.
 */
package com.jalrilio.duanju.ui.home.cache.videocache;

/**
 * Progress and outcome of a VideoCacheTask prefill.
 */
public interface CacheCallback {
    void onProgress(String url, int downloaded, int total);

    void onSuccess(String url, int size);

    void onFailed(String url, String msg);
}
