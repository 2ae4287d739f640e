// Stand-in for ExoPlayer's MediaSource: a media item and the data source factory the player opens it through.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A plain class with public fields here; ExoPlayer's MediaSource is an interface.
 */
public class MediaSource {
    public interface Factory {
        MediaSource createMediaSource(MediaItem mediaItem);
    }

    public final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;

    public MediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }
}
