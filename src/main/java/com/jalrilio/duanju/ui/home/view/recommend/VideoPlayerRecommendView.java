/*
 * A FrameLayout that inflates a PlayerView with an error overlay and builds one SimpleExoPlayer
 * for it at construction. The player loops the current item and has no on-screen controller.
 * setUrl or reload calls prepareSource, which picks a DASH, HLS, SmoothStreaming or progressive
 * source from the URL text, prepares it, and seeks to resumePosition when that is positive. A
 * Player.Listener turns ExoPlayer events into OnVideoStateListener calls and keeps the playing and
 * ready flags. Playback errors show the error layout, and its retry button prepares the source
 * again from the current position.
 */
package com.jalrilio.duanju.ui.home.view.recommend;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrilio.duanju.R;
import com.jalrilio.duanju.other.MLog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;

import java.util.Locale;

public class VideoPlayerRecommendView extends FrameLayout{
    public interface OnVideoStateListener {
        void onReady();
        void onPlay();
        void onPause();
        void onCompleted();
        void onError(String msg);
    }

    public PlayerView playerView;
    public SimpleExoPlayer player;
    public LinearLayout errorLayout;
    public Button retryButton;
    public RenderersFactory renderersFactory;
    public TrackSelector trackSelector;
    public MediaSource mediaSource;
    public LoadControl loadControl;
    public HttpDataSource.Factory httpFactory;

    public OnVideoStateListener listener;
    public String url;
    public boolean playing = false;
    public boolean ready = false;
    public boolean autoPlay = true;
    /**
     * Milliseconds to seek to after the next prepare. pauseSaving and retry set it, prepareSource
     * never clears it, and 0 or less means start from the beginning.
     */
    public long resumePosition = 0;

    public VideoPlayerRecommendView(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public VideoPlayerRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoPlayerRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public final void setup(Context context) {
        // The layout is attached to this view (attachToRoot true), so bindViews must run after it;
        // initPlayer needs playerView and bindRetryClick needs retryButton, which fixes the order
        // of these calls.
        LayoutInflater.from(context).inflate(R.layout.video_player_recommend_view, this, true);
        bindViews();
        initPlayer(context);
        bindRetryClick();
    }

    public final void bindViews() {
        playerView = findViewById(R.id.playerView);
        errorLayout = findViewById(R.id.errorLayout);
        retryButton = findViewById(R.id.btnRetry);
    }

    public final void initPlayer(Context context) {
        // The fields are still null the first time this runs, so these checks only matter if
        // initPlayer is called again: a new player is then built, but the existing renderers
        // factory, track selector and load control are reused.
        if (renderersFactory == null) {
            renderersFactory = new DefaultRenderersFactory(context);
        }
        if (trackSelector == null) {
            trackSelector = new DefaultTrackSelector(context);
        }

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context);
        if (loadControl == null) {
            loadControl = new DefaultLoadControl();
        }
        // The bandwidth meter is a process-wide singleton, so every view built here shares its
        // estimates.
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context);
        DefaultAnalyticsCollector analyticsCollector = new DefaultAnalyticsCollector(Clock.DEFAULT);

        player = new SimpleExoPlayer.Builder(
                context,
                renderersFactory,
                trackSelector,
                mediaSourceFactory,
                loadControl,
                bandwidthMeter,
                analyticsCollector
        ).build();

        // REPEAT_MODE_ONE loops the single item, so a short clip replays without any call from
        // this class.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerView.setPlayer(player);
        // No built-in controls are shown; playback is driven only through play, pause and the
        // other methods here.
        playerView.setUseController(false);
        MLog.log("zhangsan","初始化进入");
        player.addListener(new PlayerEventListener());
    }

    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            MLog.log("zhangsan","进入：onIsPlayingChanged");
            // isPlaying is true only while the state is READY and playWhenReady is set, so a
            // buffering stall also reports onPause and then onPlay again.
            playing = isPlaying;
            if (listener != null) {
                if (isPlaying) {
                    listener.onPlay();
                } else {
                    listener.onPause();
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            switch (state) {
                case Player.STATE_IDLE:
                    // Restart playback when the player falls back to idle while not set to play
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(true);
                    }
                    break;
                case Player.STATE_READY:
                    // READY is entered again after every seek or rebuffer, so onReady can fire
                    // several times for one URL.
                    ready = true;
                    if (listener != null) {
                        listener.onReady();
                    }
                    break;
                case Player.STATE_ENDED:
                    playing = false;
                    if (listener != null) {
                        listener.onCompleted();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            MLog.log("zhangsan","onPlayerError:" + error.toString());
            // Errors that are not ExoPlaybackException are only logged; they do not show the
            // overlay or reach the listener.
            if (error instanceof ExoPlaybackException){
                ExoPlaybackException exoPlaybackException = (ExoPlaybackException) error;
                String msg;
                // getSourceException is only valid for TYPE_SOURCE, which is why only that case
                // calls it.
                switch (exoPlaybackException.type){
                    case ExoPlaybackException.TYPE_SOURCE:
                        msg = exoPlaybackException.getSourceException().toString();
                        showError(msg);
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                    case ExoPlaybackException.TYPE_REMOTE:
                        msg = exoPlaybackException.toString();
                        showError(msg);
                        break;
                    default:
                        // Error types not listed above still show the overlay, but with an empty
                        // message.
                        msg = "";
                        showError(msg);
                        break;
                }
            }
        }
    }

    /**
     * 判断是否可让视频播放
     * @return true可播放
     */
    public final boolean isReadyToPlay() {
        // True only when a player exists, playWhenReady is set and the state is READY; it does not
        // check the error overlay.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    public final void bindRetryClick() {
        retryButton.setOnClickListener(this::onRetryClick);
    }

    public final void onRetryClick(View view) {
        retry();
    }

    /**
     * Only makes the overlay visible and reports the message; the player is not stopped, so the
     * overlay stays until hideError runs in reload, retry or prepareSource.
     */
    public final void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        if (listener != null) listener.onError(msg);
    }


    public final void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    public final void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void onLabelChanged(String label) {
    }

    public final void prepareSource() {
        // Returns silently before any URL is set or after release, leaving the current media
        // untouched.
        if (url == null || player == null) return;
        hideError();
        // Clears the old item so the new source replaces it instead of being queued behind it.
        player.clearMediaItems();
        mediaSource = buildMediaSource(url);
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(autoPlay);
        // The seek comes after prepare so it applies to the new source. For example, retry at
        // 12000 ms sets resumePosition to 12000, and the new source starts there.
        if (resumePosition > 0) player.seekTo(resumePosition);
    }

    public static int getMediaType(String uri) {
        // uri must not be null: toLowerCase passes null through, and contains would then throw.
        String s = toLowerCase(uri);
        // contains matches anywhere in the string, so ".mpd" or ".m3u8" in a query parameter also
        // selects DASH or HLS, and DASH is checked before HLS.
        if (s.contains(".mpd")) return C.TYPE_DASH;
        if (s.contains(".m3u8")) return C.TYPE_HLS;
        // matches needs the whole string to fit. For example, "video.ism/manifest" or "a.isml"
        // selects SmoothStreaming, but "a.ism?x=1" does not and falls through to TYPE_OTHER.
        if (s.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    public static String toLowerCase(String s) {
        // Locale.US keeps the mapping fixed; under a Turkish locale, for example, "I" would
        // lower-case to a dotless i and break the extension checks.
        return s != null ? s.toLowerCase(Locale.US) : null;
    }

    public final MediaSource buildMediaSource(String url) {
        int type = getMediaType(url);
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming use the same default data source factory for both
                // segments and manifest, so the timeout settings of buildHttpFactory do not apply
                // to them.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(buildDefaultDataSource()), new DefaultDataSourceFactory(getContext(), "ExoPlayerVideoApp")).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(buildDefaultDataSource()).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(buildDefaultDataSource()), new DefaultDataSourceFactory(getContext(), "ExoPlayerVideoApp")).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            default:
                // Only progressive media uses the cached HTTP factory.
                // DefaultLoadErrorHandlingPolicy(3) sets the minimum retry count for failed loads
                // to 3 before an error is raised.
                return new ProgressiveMediaSource.Factory(buildSourceFactory(), new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3)).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }
    }

    public final DataSource.Factory buildDefaultDataSource() {
        return new DefaultDataSourceFactory(getContext(), "ExoPlayerVideoApp");
    }

    public DataSource.Factory buildSourceFactory() {
        return new DefaultDataSourceFactory(getContext(), buildHttpFactory());
    }

    public final DataSource.Factory buildHttpFactory() {
        // The HTTP factory is created once and cached, so every later progressive source reuses
        // the same 8000 ms connect and read timeouts and the same redirect setting.
        if (this.httpFactory == null) {
            this.httpFactory = new DefaultHttpDataSource.Factory()
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(8000)
                    .setAllowCrossProtocolRedirects(true);
        }
        return this.httpFactory;
    }

    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        // 0 after release; while the duration is unknown, ExoPlayer returns C.TIME_UNSET instead.
        return player != null ? player.getDuration() : 0L;
    }

    public void seekTo(long position){
        if (player != null){
            player.seekTo(position);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setListener(OnVideoStateListener listener) {
        this.listener = listener;
    }

    public void setSpeed(float speed){
        if (player != null){
            player.setPlaybackSpeed(speed);
        }
    }

    public void setUrl(String url) {
        this.url = url;
        prepareSource();
    }

    public void setUrlAndName(String url, String name) {
        this.url = url;
        prepareSource();
    }

    public void stopPlayer(){
        if (player != null){
            // The player object is kept, but with its items cleared it plays nothing until setUrl
            // or reload prepares a source again.
            player.stop();
            player.clearMediaItems();
            playing = false;
            ready = false;
        }
    }

    public void resume() {
        // Releases the ExoPlayer by delegating to release(), leaving player null.
        release();
    }
    public void pauseSaving(){
        if (player != null){
            // Saves the position so the next prepareSource seeks back to it.
            resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    public void resumePlay(){
        if (player != null){
            // Restores playWhenReady from autoPlay rather than always true.
            player.setPlayWhenReady(autoPlay);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            // The flag is set at once; onIsPlayingChanged later overwrites it with the player's
            // real state.
            playing = false;
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
            playing = true;
        }
    }

    public void reload() {
        hideError();
        prepareSource();
    }

    public void release() {
        if (player != null) {
            player.release();
            // With player null, prepareSource and the other player methods do nothing until
            // initPlayer builds a new one.
            player = null;
        }
    }

    public final void retry() {
        hideError();
        // The position is captured before prepareSource clears the media, so playback continues
        // from where it failed.
        if (player != null) resumePosition = player.getCurrentPosition();
        prepareSource();
    }
}
