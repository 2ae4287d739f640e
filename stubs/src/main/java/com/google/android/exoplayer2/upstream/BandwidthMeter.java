// Stand-in for ExoPlayer's BandwidthMeter (plain).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {}
