// Stand-in for ExoPlayer's DefaultDataSourceFactory: network only, through the given HTTP factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory base;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
    }

    /**
     * Everything goes to base; ExoPlayer's factory also reads files, assets and content.
     */
    public DefaultDataSourceFactory(Context context, DataSource.Factory base) { this.base = base; }

    @Override
    public DataSource createDataSource() { return base.createDataSource(); }
}
