// Stand-in for ExoPlayer's ExoPlaybackException: a PlaybackException with its type.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;
    public static final int TYPE_REMOTE = 3;

    public final int type;

    private ExoPlaybackException(IOException cause) {
        super("Source error", cause);
        type = TYPE_SOURCE;
    }

    /**
     * Only source errors can be made here, so type is always TYPE_SOURCE, whereas ExoPlayer also
     * creates renderer, unexpected and remote errors.
     */
    public static ExoPlaybackException createForSource(IOException cause) { return new ExoPlaybackException(cause); }

    /** The IOException behind a TYPE_SOURCE error. */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) throw new IllegalStateException();
        return (IOException) getCause();
    }
}
