// Stand-in for ExoPlayer's DefaultExtractorsFactory (plain).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {}
