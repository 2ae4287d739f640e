// Stand-in for ExoPlayer's AnalyticsCollector (plain).
package com.google.android.exoplayer2.analytics;

public interface AnalyticsCollector {}
