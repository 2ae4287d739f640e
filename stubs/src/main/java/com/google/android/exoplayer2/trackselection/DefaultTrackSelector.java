// Stand-in for ExoPlayer's DefaultTrackSelector (plain).
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Context context) {}
}
