/*
 * Keeps one PlayerView, moves it into whichever container play is given, and attaches a pooled
 * ExoPlayer only while a url is live. play starts a new url or resumes the current one. pause and
 * stop park the player back in the pool while resumeAt remembers where to continue, and release
 * also forgets the url and cover. Acting as the player's listener, the class turns player
 * callbacks into OnPlayerStateListener calls tagged with position, and playing records whether a
 * pause is still owed at parking time.
 */
package com.jalrilio.duanju.ui.home.view

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.jalrilio.duanju.ui.home.cache.cache3.VideoPlayerManager

/**
 * The feed's one player view, moved into the page being played. Its player comes from
 * VideoPlayerManager's cache-backed pool, so it reads what was preloaded. A paused feed hands the
 * player back, so the detail screen can take the same url, and resume picks it up again at the
 * saved position.
 */
class SinglePlayerManager(private val context: Context, activity: FragmentActivity) : Player.Listener {

    interface OnPlayerStateListener {
        fun onVideoError(position: Int, error: String)
        fun onVideoReady(position: Int)
        fun onVideoCompleted(position: Int)
        fun onVideoPause(position: Int)
        fun onVideoPlay(position: Int)
        fun onVideoStartLoading(position: Int)
    }

    private val playerView = PlayerView(activity).apply { setUseController(false) }
    private var listener: OnPlayerStateListener? = null
    private var player: ExoPlayer? = null
    private var url: String? = null
    private var cover: View? = null
    /**
     * -1 until the first play. Every listener call carries it, so callers can tell which page an
     * event belongs to.
     */
    private var position = -1
    private var resumeAt = 0L
    private var playing = false

    fun setOnPlayerStateListener(l: OnPlayerStateListener?) {
        listener = l
    }

    /** Plays [url] as item [position] in [container]; [cover] hides once the video is ready. */
    fun play(url: String, position: Int, container: ViewGroup, cover: View?) {
        if (playerView.parent !== container) {
            (playerView.parent as? ViewGroup)?.removeView(playerView)
            container.addView(playerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // For the same url there is no reload and no onVideoStartLoading. resume then either
        // unpauses a held player or reloads a parked one at resumeAt.
        if (url == this.url) return resume()
        // release shows the previous page's cover and drops it before the new cover is stored.
        release()
        this.url = url
        this.position = position
        this.cover = cover
        resumeAt = 0
        listener?.onVideoStartLoading(position)
        load(url)
    }

    private fun load(url: String) {
        val p = VideoPlayerManager.acquirePlayer(context.applicationContext, url)
        // The pool loops every video; the feed needs STATE_ENDED to report the end.
        p.repeatMode = Player.REPEAT_MODE_OFF
        p.addListener(this)
        playerView.setPlayer(p)
        p.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        p.prepare()
        // The seek comes after prepare and before play. A video parked at 12000 ms reloads and
        // starts at 12000; at 0 no seek is needed.
        if (resumeAt > 0) p.seekTo(resumeAt)
        p.setPlayWhenReady(true)
        player = p
    }

    /** Hands the player back to the pool; resume loads the url again at [at]. */
    private fun park(at: Long) {
        // With no player held this returns before touching resumeAt, so a second pause keeps the
        // position the first one saved.
        val p = player ?: return
        resumeAt = at
        p.removeListener(this)
        playerView.setPlayer(null)
        VideoPlayerManager.releasePlayer(url!!)
        player = null
        // The listener is already removed, so no onIsPlayingChanged(false) will arrive. The pause
        // is reported here instead, and only if play had been reported.
        if (playing) {
            playing = false
            listener?.onVideoPause(position)
        }
    }

    fun getCurrentPosition(): Long = player?.currentPosition ?: resumeAt

    fun pause() = park(player?.currentPosition ?: 0)

    fun resume() {
        val url = url ?: return
        // setPlayWhenReady returns Unit, so load runs only when no player is held.
        player?.setPlayWhenReady(true) ?: load(url)
    }

    /** Stops after a video ended and shows the poster; resume starts it again from the beginning. */
    fun stop() {
        park(0)
        cover?.visibility = View.VISIBLE
    }

    fun release() {
        // Clearing url makes the next play of the same url load afresh at 0 rather than resume.
        park(0)
        url = null
        cover?.visibility = View.VISIBLE
        cover = null
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Fires on every entry into READY, including after buffering or a seek, so onVideoReady
        // can come more than once per video.
        if (state == Player.STATE_READY) {
            cover?.visibility = View.GONE
            listener?.onVideoReady(position)
        } else if (state == Player.STATE_ENDED) {
            listener?.onVideoCompleted(position)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playing = isPlaying
        // The screen may sleep whenever playback stops, including while buffering.
        playerView.keepScreenOn = isPlaying
        if (isPlaying) listener?.onVideoPlay(position) else listener?.onVideoPause(position)
    }

    override fun onPlayerError(error: PlaybackException) {
        listener?.onVideoError(position, error.message ?: error.toString())
    }
}
