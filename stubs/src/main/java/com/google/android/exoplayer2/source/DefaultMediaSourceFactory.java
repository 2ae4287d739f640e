// Stand-in for ExoPlayer's DefaultMediaSourceFactory: sources read through the given (or a default HTTP) factory.
package com.google.android.exoplayer2.source;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
    private final DataSource.Factory dataSourceFactory;

    /**
     * Network only here; ExoPlayer's default also reads local files, assets and content URIs.
     */
    public DefaultMediaSourceFactory(Context context) { this(new DefaultDataSourceFactory(context, "ExoPlayer")); }

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) { return new MediaSource(mediaItem, dataSourceFactory); }
}
