// Stand-in for ExoPlayer's SimpleExoPlayer (plain: no decoding, no rendering). prepare() opens the source through its
// data source on a background thread and reads a little; STATE_READY, or onPlayerError (TYPE_SOURCE) and STATE_IDLE,
// follow on the main looper. Every item lasts DURATION_MS = 30 s (nothing is parsed, so the length is fixed); while
// playing, the position runs with SystemClock.uptimeMillis (Robolectric's clock in tests).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Clock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    /**
     * Every item lasts this long, unlike ExoPlayer, which takes the duration from the media
     * itself.
     */
    private static final long DURATION_MS = 30_000;

    public static final class Builder {
        private final MediaSource.Factory mediaSourceFactory;

        /**
         * Only the media source factory is kept; ExoPlayer's builder also uses the renderers,
         * track selector, load control, bandwidth meter and analytics collector.
         */
        public Builder(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                MediaSource.Factory mediaSourceFactory, LoadControl loadControl, BandwidthMeter bandwidthMeter,
                AnalyticsCollector analyticsCollector) {
            this.mediaSourceFactory = mediaSourceFactory;
        }

        public SimpleExoPlayer build() { return new SimpleExoPlayer(mediaSourceFactory); }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MediaSource.Factory mediaSourceFactory;
    private final Runnable endOfMedia = this::onEndOfMedia;
    private MediaSource source;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady, playing, loaded, released;
    private float speed = 1f;
    private long positionMs, baseTimeMs;
    private int generation;

    protected SimpleExoPlayer(MediaSource.Factory mediaSourceFactory) { this.mediaSourceFactory = mediaSourceFactory; }

    @Override
    public void addListener(Listener listener) { if (!released) listeners.addIfAbsent(listener); }

    @Override
    public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override
    public void setMediaItem(MediaItem mediaItem) { setMediaSource(mediaSourceFactory.createMediaSource(mediaItem)); }

    /** Replaces the media, at 0; a player that is not idle loads it at once. */
    @Override
    public void setMediaSource(MediaSource mediaSource) {
        if (released) return;
        source = mediaSource;
        loaded = false;
        setPosition(0);
        if (state != STATE_IDLE) startLoading();
    }

    @Override
    public void prepare() { if (!released && source != null && state == STATE_IDLE) startLoading(); }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() { return playWhenReady; }

    @Override
    public boolean isPlaying() { return playing; }

    @Override
    public int getPlaybackState() { return state; }

    @Override
    public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }

    @Override
    public int getRepeatMode() { return repeatMode; }

    /** Kept while idle or buffering; in STATE_ENDED the player becomes ready again. */
    @Override
    public void seekTo(long positionMs) {
        setPosition(Math.max(0, Math.min(positionMs, DURATION_MS)));
        // Goes straight to STATE_READY; ExoPlayer passes through STATE_BUFFERING after such a
        // seek.
        if (state == STATE_ENDED) setState(STATE_READY);
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return positionMs;
        return Math.min(DURATION_MS, positionMs + (long) ((Clock.DEFAULT.uptimeMillis() - baseTimeMs) * speed));
    }

    @Override
    public long getDuration() { return loaded ? DURATION_MS : C.TIME_UNSET; }

    @Override
    public void setPlaybackSpeed(float speed) {
        long position = getCurrentPosition();
        this.speed = speed;
        setPosition(position);
    }

    /** Idle, keeping media and position; prepare() loads again. */
    @Override
    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    @Override
    public void clearMediaItems() {
        stop();
        source = null;
        loaded = false;
        positionMs = 0;
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        clearMediaItems();
    }

    private void startLoading() {
        int gen = ++generation;
        MediaSource src = source;
        loaded = false;
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            IOException error = null;
            DataSource dataSource = src.dataSourceFactory.createDataSource();
            try {
                try {
                    dataSource.open(new DataSpec(src.mediaItem.uri));
                    // Reads at most 4096 bytes once and decodes nothing, where ExoPlayer keeps
                    // loading and renders.
                    dataSource.read(new byte[4096], 0, 4096);
                } finally {
                    dataSource.close();
                }
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            IOException result = error;
            handler.post(() -> onLoaded(gen, result));
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoaded(int gen, IOException error) {
        if (gen != generation) return;
        if (error != null) {
            ExoPlaybackException e = ExoPlaybackException.createForSource(error);
            for (Listener l : listeners) l.onPlayerError(e);
            setState(STATE_IDLE);
        } else {
            loaded = true;
            setState(STATE_READY);
        }
    }

    private void onEndOfMedia() {
        if (!playing) return;
        if (repeatMode != REPEAT_MODE_OFF) {
            setPosition(0);
        } else {
            setPosition(DURATION_MS);
            setState(STATE_ENDED);
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Listener l : listeners) l.onPlaybackStateChanged(newState);
        updatePlaying();
    }

    private void updatePlaying() {
        boolean now = playWhenReady && state == STATE_READY && !released;
        if (now == playing) return;
        if (now) {
            baseTimeMs = Clock.DEFAULT.uptimeMillis();
        } else {
            positionMs = getCurrentPosition();
            handler.removeCallbacks(endOfMedia);
        }
        playing = now;
        if (now) scheduleEnd();
        for (Listener l : listeners) l.onIsPlayingChanged(now);
    }

    private void setPosition(long ms) {
        positionMs = ms;
        baseTimeMs = Clock.DEFAULT.uptimeMillis();
        if (playing) scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        handler.postDelayed(endOfMedia, (long) Math.ceil(Math.max(0, DURATION_MS - positionMs) / speed));
    }
}
