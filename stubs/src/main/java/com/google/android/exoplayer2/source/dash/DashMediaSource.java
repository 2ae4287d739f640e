// Stand-in for ExoPlayer's DashMediaSource: only its Factory; the DASH item is read through the manifest factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored; only the manifest is opened, never its segments.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) { return new MediaSource(mediaItem, manifestDataSourceFactory); }
    }
}
