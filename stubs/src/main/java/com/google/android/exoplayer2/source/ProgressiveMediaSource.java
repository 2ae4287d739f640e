// Stand-in for ExoPlayer's ProgressiveMediaSource: only its Factory (nothing is extracted).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

public final class ProgressiveMediaSource {
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }

        /**
         * The extractors factory is ignored.
         */
        public Factory(DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) { this(dataSourceFactory); }

        /**
         * The policy is ignored; ExoPlayer's factory uses it to retry failed loads.
         */
        public Factory setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy policy) { return this; }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) { return new MediaSource(mediaItem, dataSourceFactory); }
    }
}
