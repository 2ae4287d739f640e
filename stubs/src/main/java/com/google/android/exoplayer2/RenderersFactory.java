// Stand-in for ExoPlayer's RenderersFactory (plain).
package com.google.android.exoplayer2;

public interface RenderersFactory {}
