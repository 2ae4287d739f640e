// Stand-in for ExoPlayer's LoadControl (plain).
package com.google.android.exoplayer2;

public interface LoadControl {}
