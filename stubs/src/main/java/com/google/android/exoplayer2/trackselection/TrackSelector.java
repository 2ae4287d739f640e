// Stand-in for ExoPlayer's TrackSelector (plain).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {}
