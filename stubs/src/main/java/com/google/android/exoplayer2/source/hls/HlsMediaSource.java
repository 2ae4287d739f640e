// Stand-in for ExoPlayer's HlsMediaSource: only its Factory.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) { return new MediaSource(mediaItem, dataSourceFactory); }
    }
}
