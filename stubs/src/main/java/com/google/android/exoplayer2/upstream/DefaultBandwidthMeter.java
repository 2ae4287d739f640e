// Stand-in for ExoPlayer's DefaultBandwidthMeter (plain).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private static final DefaultBandwidthMeter singleton = new DefaultBandwidthMeter();

    /**
     * Context is ignored here, unlike ExoPlayer, which uses it.
     */
    public static DefaultBandwidthMeter getSingletonInstance(Context context) { return singleton; }
}
