/*
 * Manages one shared VideoPlayerRecommendView that is moved into whichever container is showing
 * the recommended item. play() takes the view out of its previous parent, adds it to the given
 * container, records the bean and index, and loads the bean's play URL. The view's callbacks
 * update the playing flag and hide the cover in the holder given to setHolder when its position
 * matches playingIndex. Each callback is then passed on to OnPlayerStateListener with playingIndex
 * attached. stop() clears the loaded item but keeps the view, while release() discards the view.
 */
package com.jalrilio.duanju.ui.home.view.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilio.duanju.other.MLog;
import com.jalrilio.duanju.ui.home.adapter.ImagePagerAdapter;
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean;
import com.jalrilio.duanju.widget.AppUtils;

public class SinglePlayerRecommendManager {

    public interface OnPlayerStateListener {
        void onReady(int videoPosition);
        void onStart(int videoPosition);
        void onPlay(int videoPosition);
        void onPause(int videoPosition);
        void onCompleted(int videoPosition);
        void onError(int videoPosition, String msg);
    }

    public Context context;
    public VideoPlayerRecommendView player;
    public VodRecommendBean vodBean;
    /**
     * Index of the item now loaded, or -1 when nothing is loaded. stop and release reset it, and
     * every listener callback sends it.
     */
    public int playingIndex = -1;
    /**
     * Follows the view's callbacks: onPlay sets it true, and pause, completion, error, stop and
     * release set it false.
     */
    public boolean playing = false;
    public ImagePagerAdapter.ImageViewHolder holder;
    public OnPlayerStateListener listener;
    /**
     * Position the current holder was bound for; a callback hides that holder's cover only when
     * this equals playingIndex.
     */
    public int holderPosition = -1;

    public SinglePlayerRecommendManager(Context context) {
        this.context = context;
        initPlayer();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public VodRecommendBean getBean() {
        return vodBean;
    }

    /**
     * Reports 0 both when there is no player and when the player's position is not positive, so
     * callers never see a negative value.
     */
    public long getPlaybackPosition() {
        if (player != null&&player.getPosition()>0) {
            return player.getPosition();
        }
        return 0;
    }

    public VideoPlayerRecommendView getPlayer() {
        return player;
    }


    @SuppressLint("ClickableViewAccessibility")
    public void initPlayer() {
        // The constructor builds the view once; after release() has nulled it, calling initPlayer
        // again creates a new view and a new state listener.
        if (player == null) {
            player = new VideoPlayerRecommendView(context);
            player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            player.setListener(new VideoPlayerRecommendView.OnVideoStateListener() {
                @Override
                public void onReady() {
                    MLog.log("zhangsan", "准备完成");
                    // Hides the cover only if the bound holder belongs to the item actually
                    // playing, so a holder bound for another page keeps its cover.
                    if (holderPosition == playingIndex) {
                        holder.binding.cover.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onReady(playingIndex);
                    }
                }
                @Override
                public void onPlay() {
                    MLog.log("zhangsan", "开始播放");

                    playing = true;
                    if (listener != null) {
                        listener.onPlay(playingIndex);
                    }
                }
                @Override
                public void onPause() {
                    playing = false;
                    if (listener != null) {
                        listener.onPause(playingIndex);
                    }
                }
                @Override
                public void onCompleted() {
                    playing = false;
                    if (listener != null) {
                        listener.onCompleted(playingIndex);
                    }
                }
                @Override
                public void onError(String msg) {
                    // On error the cover is removed just as on ready, which leaves the player view
                    // visible instead of the cover.
                    if (holderPosition == playingIndex){
                        holder.binding.cover.setVisibility(View.GONE);
                    }
                    playing = false;
                    if (listener != null) {
                        listener.onError(playingIndex, msg);
                    }
                }
            });
        }
    }

    public boolean isPlaying(){
        return playing;
    }

    public void pause() {
        if (player != null) {
            player.setKeepScreenOn(false);
            player.pause();
        }
    }

    public void play(VodRecommendBean vodBean, int playingIndex, ViewGroup container) {
        if (player == null) return;
        // Returns early only if the same bean (by its equals) is loaded and already playing; the
        // same bean while paused goes on and is loaded again from the start.
        if (this.vodBean!= null && this.vodBean.equals(vodBean)&&playing) return;
        ViewGroup par = (ViewGroup) player.getParent();
        // A View can have only one parent, and addView throws if it already has one, so the old
        // container is cleared first.
        if (par != null) par.removeAllViews();
        container.addView(player);
        this.vodBean = vodBean;
        this.playingIndex = playingIndex;
        if (player != null){
            // Resets the position saved by pauseSaving or retry, so prepareSource does not seek
            // the new item to a leftover offset.
            player.resumePosition = 0;
        }
        // The stored play URL is passed through AppUtils.getSlowProxyUrl before use, while the log
        // line prints the stored URL formatted rather than the proxied one.
        String url = AppUtils.getSlowProxyUrl(vodBean.getShow_collection_play_url());
        player.setUrl(url);
        MLog.log("zhangsan","播放链接：--"+AppUtils.Companion.formatUrl(vodBean.getShow_collection_play_url()));
        // setUrl has already run prepareSource with the autoPlay value held before this call, so
        // this value applies to later prepares.
        player.setAutoPlay(true);
        player.setKeepScreenOn(true);
        if (listener != null) {
            // Fires right after the source is prepared; onReady arrives later from the view's
            // listener.
            listener.onStart(playingIndex);
        }
    }

    /**
     * Unlike stop, this drops the view itself, so every method that checks player does nothing
     * until initPlayer runs again.
     */
    public void release() {
        if (player != null) {
            player.setKeepScreenOn(false);
            player.release();
            player = null;
            vodBean = null;
            playingIndex = -1;
            playing = false;
        }
    }

    public void reload() {
        if (player != null) {
            player.reload();
        }
    }

    public void resume() {
        if (player != null && vodBean != null) {
            player.setKeepScreenOn(true);
            player.play();
        }
    }

    public void setListener(OnPlayerStateListener listener) {
        this.listener = listener;
    }

    public void setHolder(ImagePagerAdapter.ImageViewHolder holder,int position) {
        this.holder = holder;
        holderPosition = position;
    }

    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * Keeps the view and its ExoPlayer for reuse; only the media and this object's bookkeeping are
     * cleared.
     */
    public void stop() {
        if (player != null) {
            player.setKeepScreenOn(false);
            player.stopPlayer();
            vodBean = null;
            playingIndex = -1;
            playing = false;
        }
    }
}
