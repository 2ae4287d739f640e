// Stand-in for ExoPlayer's DefaultLoadControl (plain).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {}
