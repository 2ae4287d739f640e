/*
 * Callback for a precache run's completion, its failure with an exception, and integer progress;
 * DefaultImpls.onProgress is an empty handler.
 */
package com.jalrilio.duanju.ui.home.cache.cache2;

import org.jetbrains.annotations.NotNull;

public interface PrecacheCallback {
    void onComplete();
    void onError(@NotNull Exception exc);
    void onProgress(int progress);

    public static final class DefaultImpls {
        public static void onProgress(@NotNull PrecacheCallback precacheCallback, int progress) {
        }
    }
}
