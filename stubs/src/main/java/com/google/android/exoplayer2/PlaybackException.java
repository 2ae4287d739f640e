// Stand-in for ExoPlayer's PlaybackException: an error that stopped playback.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    /**
     * ExoPlayer's constructor also takes an error code.
     */
    public PlaybackException(String message, Throwable cause) { super(message, cause); }
}
