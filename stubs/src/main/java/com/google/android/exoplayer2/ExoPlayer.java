// Stand-in for ExoPlayer's ExoPlayer: a Player fed with MediaSources, built by its Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void setMediaSource(MediaSource mediaSource);

    final class Builder {
        private final Context context;
        private MediaSource.Factory mediaSourceFactory;

        public Builder(Context context) { this.context = context; }

        public Builder setMediaSourceFactory(MediaSource.Factory factory) {
            mediaSourceFactory = factory;
            return this;
        }

        public ExoPlayer build() {
            return new SimpleExoPlayer(mediaSourceFactory != null ? mediaSourceFactory : new DefaultMediaSourceFactory(context));
        }
    }
}
