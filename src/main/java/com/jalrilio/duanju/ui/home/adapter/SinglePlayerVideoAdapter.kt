/*
 * Backs the recommendation feed, turning each VodRecommendBean in videoItems into a full-screen
 * page with poster, title, tags and like and collect state. Taps on a page are passed to an
 * OnVideoClickListener along with that page's bean and position. The list only grows, through
 * updateData appending a loaded page at the end. Playback uses one shared SinglePlayerManager:
 * playVideo attaches it to a page's player frame and poster, and releaseVideo releases it.
 */
package com.jalrilio.duanju.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.view.SinglePlayerManager

/**
 * The feed: one full-screen page per item of [videoItems], the list the fragment also indexes.
 * The shared SinglePlayerManager plays in the page being shown.
 */
class SinglePlayerVideoAdapter(
    val videoItems: ArrayList<VodRecommendBean>,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") rv: RecyclerView?,
    private val playerManager: SinglePlayerManager?,
) : RecyclerView.Adapter<SinglePlayerVideoAdapter.VideoViewHolder>() {

    /**
     * Callbacks receive the bean at the holder's layout position when tapped, which is null if
     * that position is invalid, plus the views a handler may update.
     */
    interface OnVideoClickListener {
        fun onMoreClick(bean: VodRecommendBean?, position: Int)
        fun onLikeClick(bean: VodRecommendBean?, position: Int, ivLike: ImageView?, tvLikeCount: TextView?)
        fun onTopicClick(topic: String?)
        fun onCollectClick(bean: VodRecommendBean?, position: Int, ivCollect: ImageView?, tvCollectCount: TextView?)
        fun onDetailClick(bean: VodRecommendBean?, position: Int)
        fun onInfoClick(bean: VodRecommendBean?, position: Int)
    }

    /** The page's tag is the holder: the fragment reads it from the current child. */
    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every id must exist in item_single_player_video, because the !! makes a missing view
         * fail when the holder is created.
         */
        val flPlayer: FrameLayout = view.findViewById(R.id.flPlayer)!!
        val ivPoster: ImageView = view.findViewById(R.id.ivPoster)!!
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)!!
        val llTags: LinearLayout = view.findViewById(R.id.llTags)!!
        val ivLike: ImageView = view.findViewById(R.id.ivLike)!!
        val tvLikeCount: TextView = view.findViewById(R.id.tvLikeCount)!!
        val ivCollect: ImageView = view.findViewById(R.id.ivCollect)!!
        val tvCollectCount: TextView = view.findViewById(R.id.tvCollectCount)!!
        val ivMore: ImageView = view.findViewById(R.id.ivMore)!!
        val tvDetail: TextView = view.findViewById(R.id.tvDetail)!!

        init {
            view.tag = this
        }
    }

    var listener: OnVideoClickListener? = null
    var cacheMap: MutableMap<String, String>? = HashMap()

    fun setOnVideoClickListener(l: OnVideoClickListener?) {
        listener = l
    }

    /** Appends one loaded page of items. */
    fun updateData(list: List<VodRecommendBean>) {
        // start is read before the append so the notified range covers only the new items; 10
        // existing items plus 5 notifies positions 10 to 14.
        val start = videoItems.size
        videoItems.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = videoItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val h = VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_single_player_video, parent, false))
        // Handlers are bound once per holder and look up the bean by layoutPosition when tapped,
        // so they follow the page through recycling and inserts.
        h.ivLike.setOnClickListener { listener?.onLikeClick(bean(h), h.layoutPosition, h.ivLike, h.tvLikeCount) }
        h.ivCollect.setOnClickListener {
            listener?.onCollectClick(bean(h), h.layoutPosition, h.ivCollect, h.tvCollectCount)
        }
        h.ivMore.setOnClickListener { listener?.onMoreClick(bean(h), h.layoutPosition) }
        h.tvDetail.setOnClickListener { listener?.onDetailClick(bean(h), h.layoutPosition) }
        h.tvTitle.setOnClickListener { listener?.onInfoClick(bean(h), h.layoutPosition) }
        return h
    }

    /**
     * Null when the holder has no valid position or the index is past the end of the list.
     */
    private fun bean(h: VideoViewHolder) = videoItems.getOrNull(h.layoutPosition)

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val bean = videoItems[position]
        // The poster is shown again on every bind because a recycled page may have hidden it while
        // an earlier video played.
        holder.ivPoster.visibility = View.VISIBLE
        FunUtil.loadImage(context, bean.vod_pic, holder.ivPoster)
        holder.tvTitle.text = bean.vod_name
        holder.tvDetail.text = context.getString(R.string.player_watch_full, bean.show_collection)
        holder.llTags.removeAllViews()
        // Blank entries from the comma split are dropped, and the tags are rebuilt each bind
        // because the container may still hold a recycled page's tags.
        for (tag in bean.theme.split(',').filter { it.isNotBlank() }) {
            val tv = LayoutInflater.from(context).inflate(R.layout.item_single_player_tag, holder.llTags, false) as TextView
            tv.text = tag
            tv.setOnClickListener { listener?.onTopicClick(tag) }
            holder.llTags.addView(tv)
        }
        updateLike(bean.is_like, holder, bean)
        updateCollect(bean.is_collect, holder, bean)
    }

    /** Plays item [position] in that page; its poster hides once the video is ready. */
    fun playVideo(position: Int, holder: VideoViewHolder?) {
        // Nothing plays if position is out of range or the holder is missing.
        val bean = videoItems.getOrNull(position) ?: return
        if (holder == null) return
        playerManager?.play(bean.show_collection_play_url, position, holder.flPlayer, holder.ivPoster)
    }

    fun releaseVideo(position: Int, holder: VideoViewHolder?) {
        // Releases the shared manager whichever page is passed.
        playerManager?.release()
    }

    /** [status] 1 = liked. */
    fun updateLike(status: Int, holder: VideoViewHolder?, bean: VodRecommendBean) {
        holder ?: return
        // The icon follows the status argument while the count is read from the bean; any status
        // other than 1 shows as not liked.
        holder.ivLike.setImageResource(if (status == 1) R.drawable.ic_home_like_selector else R.drawable.ic_home_like)
        holder.tvLikeCount.text = FunUtil.formatCount(bean.like_count)
    }

    /** [status] 1 = collected. */
    fun updateCollect(status: Int, holder: VideoViewHolder?, bean: VodRecommendBean) {
        holder ?: return
        // Any status other than 1 shows the not-collected icon, while the count always comes from
        // bean.collect_count.
        holder.ivCollect.setImageResource(
            if (status == 1) R.drawable.ic_home_collect_selector else R.drawable.ic_home_collect
        )
        holder.tvCollectCount.text = FunUtil.formatCount(bean.collect_count)
    }
}
