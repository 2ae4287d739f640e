// Stand-in for ExoPlayer's SsMediaSource: only its Factory; the SmoothStreaming item is read through the manifest factory.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored; only the manifest is opened.
         */
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) { return new MediaSource(mediaItem, manifestDataSourceFactory); }
    }
}
