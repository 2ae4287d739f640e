/*
 * Drives one shared ExoPlayer view across the episode pages. prepare places the view in a page and
 * loads a url, and play, pause, resume and stop switch between an attached player and a parked
 * one. While attached, the events listener mirrors the player into the playing and ready flags and
 * the page callbacks. Parking returns the player to the pool and saves its position in pendingSeek
 * and its duration, and attach reapplies both the position and the speed. Callers prepare a page
 * before play; seekTo is kept until the new source is ready.
 */
package com.jalrilio.duanju.ui.home.detail;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.jalrilio.duanju.ui.home.cache.cache3.VideoPlayerManager;

/**
 * Keeps one shared VideoPlayerDetailView and moves it into the episode page being played. The
 * player comes from VideoPlayerManager's cache-backed pool, so it reads what was preloaded. Pausing
 * outside picture-in-picture hands the player back, so the feed can take the same url, and resume
 * picks it up again at the saved position.
 */
public class SinglePlayerDetailManager {

    /**
     * Every callback gets the page position from the latest prepare.
     */
    public interface OnPlayerStateListener {
        void onPlayError(int position, String msg);
        void onVideoReady(int position);
        void onVideoCompleted(int position);
        void onVideoPause(int position);
        void onVideoPlay(int position);
        void onStartLoading(int position);
        void onBuffering(int position);
    }

    /**
     * This may be null; every callback site checks it first.
     */
    public OnPlayerStateListener listener;
    public VideoPlayerDetailView playerView;
    /**
     * True once the current episode has played.
     */
    public boolean hasStarted;
    /**
     * switchScreen works only when this is an Activity. The pool always gets the application
     * context.
     */
    private final Context context;
    private ExoPlayer player;
    private String url;
    /**
     * Stays -1 until the first prepare.
     */
    private int position = -1;
    private View controls;
    /**
     * playing mirrors the player. ready is set by the first STATE_READY after attach. wantPlay
     * survives parking so resume knows whether to play, and inPip decides whether pause parks.
     */
    private boolean playing, ready, wantPlay, inPip;
    /**
     * Where to seek once the source is ready, or -1. Set by seekTo and kept by a pause.
     */
    private long pendingSeek = -1;
    /**
     * The last known duration, read while the player was attached.
     */
    private long duration;
    /**
     * Applied again to every attached player.
     */
    private float speed = 1f;

    /**
     * Added in attach and removed in park, so a player handed back to the pool stops reporting to
     * this page.
     */
    private final Player.Listener events = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            playing = isPlaying;
            // The screen stays awake only while video is actually playing.
            playerView.setKeepScreenOn(isPlaying);
            if (isPlaying) hasStarted = true;
            if (listener == null) return;
            if (isPlaying) listener.onVideoPlay(position);
            else listener.onVideoPause(position);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // Only the first READY after attach applies the seek. A later READY after buffering
            // must not jump back to a stale position.
            if (state == Player.STATE_READY && !ready) {
                ready = true;
                applySeek();
            }
            if (listener == null) return;
            // Other states, such as idle, reach no callback.
            if (state == Player.STATE_BUFFERING) listener.onBuffering(position);
            else if (state == Player.STATE_READY) listener.onVideoReady(position);
            else if (state == Player.STATE_ENDED) listener.onVideoCompleted(position);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // playing is cleared here without an onVideoPause call. The message falls back to
            // toString when the error has none.
            playing = false;
            if (listener != null) {
                listener.onPlayError(position, error.getMessage() != null ? error.getMessage() : error.toString());
            }
        }
    };

    public SinglePlayerDetailManager(Context context) {
        this.context = context;
        playerView = new VideoPlayerDetailView(context);
    }

    public void setListener(OnPlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the player view in the page's container and loads url there, paused. The url already
     * loaded keeps its player; a pending seek is kept for the new source.
     */
    public void prepare(String url, int position, ViewGroup container, View controls) {
        // A view can have only one parent, so it is removed from the old page before it is added
        // to the new one. Nothing happens when the container is the same.
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != container) {
            if (parent != null) parent.removeView(playerView);
            container.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.controls = controls;
        this.position = position;
        // Controls and position are still updated for the same url, but the loaded player and its
        // progress stay as they are.
        if (url.equals(this.url)) return;
        long seek = pendingSeek;
        reset();
        // reset clears pendingSeek, so it is saved and put back. Example: seekTo(30000) followed
        // by prepare of a new url starts the new source at 30000 once it is ready.
        pendingSeek = seek;
        this.url = url;
        if (listener != null) listener.onStartLoading(position);
        // The new source stays paused unless play was already requested, because reset cleared
        // wantPlay.
        attach();
    }

    private void attach() {
        player = VideoPlayerManager.INSTANCE.acquirePlayer(context.getApplicationContext(), url);
        // The pool loops every video; the end of an episode must reach onVideoCompleted.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.setPlaybackSpeed(speed);
        player.addListener(events);
        playerView.setPlayer(player);
        // Cleared so the next STATE_READY applies the pending seek.
        ready = false;
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player.prepare();
        player.setPlayWhenReady(wantPlay);
    }

    private void applySeek() {
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
    }

    /**
     * Hands the player back to the pool, keeping the url and the position for resume.
     */
    private void park() {
        if (player == null) return;
        // The live position is saved only when the source was ready. Otherwise any pending seek,
        // for example from seekTo, is kept.
        if (ready) pendingSeek = player.getCurrentPosition();
        // Read before player is cleared, since getDuration reads the player while it exists.
        duration = getDuration();
        player.removeListener(events);
        playerView.setPlayer(null);
        VideoPlayerManager.INSTANCE.releasePlayer(url);
        player = null;
        ready = false;
        // The listener is already removed, so the pause is reported by hand.
        if (playing) {
            playing = false;
            if (listener != null) listener.onVideoPause(position);
        }
    }

    /**
     * Plays the prepared page.
     */
    public void play() {
        wantPlay = true;
        if (player == null) {
            // A parked player is re-acquired for the same url and seeks on its first READY.
            // Without a url, nothing happens.
            if (url != null) attach();
            return;
        }
        // When already ready, no further READY will come, so the seek is applied now.
        if (ready) applySeek();
        player.setPlayWhenReady(true);
    }

    public void pause() {
        // In picture-in-picture the player stays attached and only pauses, so the small window
        // keeps its frame.
        if (!inPip) {
            park();
        } else if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Plays on after pause or stop, if the page was playing.
     */
    public void resume() {
        // Park leaves wantPlay set, so a page that was playing plays again. reset clears it.
        if (wantPlay) play();
    }

    /**
     * Leaves picture-in-picture: the page controls come back and resume starts the episode again
     * where it was.
     */
    public void stop() {
        inPip = false;
        if (controls != null) controls.setVisibility(View.VISIBLE);
        // This parks even while in picture-in-picture, having first cleared inPip.
        park();
    }

    public void reset() {
        park();
        // Clearing url makes the next prepare reload even the same url.
        url = null;
        pendingSeek = -1;
        duration = 0;
        wantPlay = false;
        hasStarted = false;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only the video shows in the small window.
     */
    public void enterPip() {
        inPip = true;
        if (controls != null) controls.setVisibility(View.GONE);
    }

    /**
     * After the last episode ends, plays it again from the start.
     */
    public void playNext() {
        if (url == null) return;
        // The saved position is dropped, and setMediaItem in attach starts the source from its
        // beginning.
        park();
        pendingSeek = -1;
        play();
    }

    /**
     * Toggles landscape and portrait; the button shows the landscape state as selected.
     */
    public void switchScreen(ImageView button) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        // This is the target state: true when the screen is not yet landscape. From portrait it
        // switches to landscape and marks the button selected.
        boolean landscape = activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (button != null) button.setSelected(landscape);
    }

    public long getCurrentPosition() {
        // While parked this reports the saved position, or 0 when none is pending.
        return player != null ? player.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    public long getDuration() {
        // ExoPlayer reports an unknown duration as a negative value, which is clamped to 0.
        return player != null ? Math.max(player.getDuration(), 0) : duration;
    }

    /**
     * Kept for the page about to play (callers seek right before or after preparing it), and
     * applied once that page is ready (or at play, when it already is).
     */
    public void seekTo(long position) {
        pendingSeek = position;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // The speed is applied now if a player is attached; otherwise attach applies it later.
        if (player != null) player.setPlaybackSpeed(speed);
    }
}
