// Stand-in for ExoPlayer's DefaultLoadErrorHandlingPolicy (plain: no retries are made).
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy {
    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {}
}
