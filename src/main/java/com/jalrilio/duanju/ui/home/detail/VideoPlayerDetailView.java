/*
 * Holds a page's video surface and the player currently shown in it. setPlayer updates the field
 * and the view together, and seekTo goes through that field, so it only moves the player last
 * given to setPlayer.
 */
package com.jalrilio.duanju.ui.home.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * FrameLayout around a PlayerView with no controller. SinglePlayerDetailManager moves it into the
 * episode page being played and sets the player it got from the pool.
 */
public class VideoPlayerDetailView extends FrameLayout {
    public PlayerView playerView;
    /**
     * The video area; its size gives the picture-in-picture aspect ratio.
     */
    public android.view.View videoContainer;
    /**
     * Null until setPlayer is called; seekTo does nothing while it is null.
     */
    public ExoPlayer player;

    public VideoPlayerDetailView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        playerView.setUseController(false);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The container is the PlayerView itself, so its size is the player's full frame.
        videoContainer = playerView;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
        playerView.setPlayer(player);
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }
}
