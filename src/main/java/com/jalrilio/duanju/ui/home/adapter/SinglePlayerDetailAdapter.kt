/*
 * Backs a vertically paged episode list for one series, binding each VodCollectionBean to a
 * full-screen page and passing taps on its buttons to an OnVideoDetailClickListener, together with
 * the page's bean and position. The list is filled by setData and grows at either end through
 * addBefore and addAfter. The series-wide VodItemBean held in info supplies the title, tags,
 * episode total, collect count and ad cap for every page. Playback runs through one shared
 * SinglePlayerDetailManager: prepareHolder attaches it to a page's player frame, playCollection
 * starts it, and releaseHolder resets it.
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
import com.jalrilio.duanju.other.AppUtils
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.home.bean.VodCollectionBean
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.detail.SinglePlayerDetailManager
import java.util.concurrent.atomic.AtomicBoolean
import xyz.exo.player.base.TikTokLayoutManager

/**
 * The detail screen: one page per episode. Its list holds the same beans at the same positions as
 * the activity's episode list. The shared SinglePlayerDetailManager plays in the current page.
 */
class SinglePlayerDetailAdapter(
    private val list: ArrayList<VodCollectionBean>,
    private val context: Context,
    private val rv: RecyclerView?,
    private val manager: SinglePlayerDetailManager?,
) : RecyclerView.Adapter<SinglePlayerDetailAdapter.VideoViewHolder>() {

    /**
     * Most callbacks receive the bean at the holder's layout position at tap time, which is null
     * if that position is invalid, plus the views the handler updates in place.
     */
    interface OnVideoDetailClickListener {
        fun onSelectNumber(bean: VodCollectionBean?, position: Int)
        fun onCollect(bean: VodCollectionBean?, position: Int, ivCollect: ImageView?, tvCollect: TextView?)
        fun onMore(bean: VodCollectionBean?, position: Int)
        fun onSearchKeyword(textTag: String)
        fun onSpeed(speedType: Int, ivScreen: ImageView?)
        fun onLike(bean: VodCollectionBean?, position: Int, ivLike: ImageView?, tvLike: TextView?)
        fun onGoldUnlock(bean: VodCollectionBean?, position: Int, llPayOrWatch: LinearLayout?, tvGoldPrice: TextView?)
        fun onDetailInfo(bean: VodCollectionBean?, position: Int)
        fun onUnlock(bean: VodCollectionBean?, position: Int, llPayOrWatch: LinearLayout?)
    }

    /** The page's tag is the holder: the activity reads it from the current child. */
    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every id must exist in item_single_player_detail, because the !! makes a missing view
         * fail when the holder is created rather than at bind.
         */
        val flPlayer: FrameLayout = view.findViewById(R.id.flPlayer)!!
        val controls: View = view.findViewById(R.id.flControls)!!
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)!!
        val llTags: LinearLayout = view.findViewById(R.id.llTags)!!
        val tvSelect: TextView = view.findViewById(R.id.tvSelect)!!
        val ivLike: ImageView = view.findViewById(R.id.ivLike)!!
        val tvLike: TextView = view.findViewById(R.id.tvLikeCount)!!
        val ivCollect: ImageView = view.findViewById(R.id.ivCollect)!!
        val tvCollect: TextView = view.findViewById(R.id.tvCollectCount)!!
        val ivScreen: ImageView = view.findViewById(R.id.ivScreen)!!
        val ivMore: ImageView = view.findViewById(R.id.ivMore)!!
        val flLock: View = view.findViewById(R.id.flLock)!!
        val llPayOrWatch: LinearLayout = view.findViewById(R.id.llPayOrWatch)!!
        val tvGoldPrice: TextView = view.findViewById(R.id.tvGoldPrice)!!
        val tvWatchAd: TextView = view.findViewById(R.id.tvWatchAd)!!

        init {
            // Set once per inflated view, so a recycled page keeps pointing at the same holder.
            view.tag = this
        }
    }

    var listener: OnVideoDetailClickListener? = null
    var mp4Cache: MutableMap<String, String>? = HashMap()
    /**
     * Null until setData. While it is null, bindInfo falls back to list.size for the total and 0
     * for the collect count, and refreshHolder hides the ad button.
     */
    private var info: VodItemBean? = null

    fun setOnVideoDetailClickListener(l: OnVideoDetailClickListener) {
        listener = l
    }

    /**
     * Shows [list] and turns paging back on. The activity scrolls to [position] and seeks to the
     * look position itself when the first episode starts.
     */
    fun setData(list: ArrayList<VodCollectionBean>, bean: VodItemBean, position: Int, lookPosition: Long) {
        // Skipped when the caller passes this adapter's own list, because clearing it first would
        // empty the source before addAll copies it.
        if (list !== this.list) {
            this.list.clear()
            this.list.addAll(list)
        }
        info = bean
        // A full rebind, since both the beans and the series info may have changed.
        notifyDataSetChanged()
        (rv?.layoutManager as? TikTokLayoutManager)?.isScrollEnabled = true
    }

    fun addBefore(items: List<VodCollectionBean>) {
        // Every existing page shifts down by items.size; for example, inserting 5 moves the page
        // at 0 to 5.
        list.addAll(0, items)
        notifyItemRangeInserted(0, items.size)
    }

    /** The preview placeholder just before [index] becomes the server's bean for that episode. */
    fun addAfter(index: Int, items: List<VodCollectionBean>) {
        // Replaces position index-1 with the bean at the same index in info.vod_collection, if
        // that exists; for example, index 3 puts vod_collection[2] into list[2].
        info?.vod_collection?.getOrNull(index - 1)?.let { list[index - 1] = it }
        list.addAll(index, items)
        notifyItemRangeInserted(index, items.size)
    }

    /** The series info; the activity then rebinds the preview page with "update_info". */
    fun updateInfo(bean: VodItemBean) {
        // Only stores the bean, so bound pages keep the old info until they are rebound.
        info = bean
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val h = VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_single_player_detail, parent, false))
        // Handlers are bound once per holder and read layoutPosition when tapped, so they stay
        // correct after inserts shift the page without a rebind.
        h.ivLike.setOnClickListener { listener?.onLike(bean(h), h.layoutPosition, h.ivLike, h.tvLike) }
        h.ivCollect.setOnClickListener { listener?.onCollect(bean(h), h.layoutPosition, h.ivCollect, h.tvCollect) }
        h.tvSelect.setOnClickListener { listener?.onSelectNumber(bean(h), h.layoutPosition) }
        h.ivMore.setOnClickListener { listener?.onMore(bean(h), h.layoutPosition) }
        // The speed callback always receives 0 as its speed type.
        h.ivScreen.setOnClickListener { listener?.onSpeed(0, h.ivScreen) }
        h.tvTitle.setOnClickListener { listener?.onDetailInfo(bean(h), h.layoutPosition) }
        h.tvGoldPrice.setOnClickListener { listener?.onUnlock(bean(h), h.layoutPosition, h.llPayOrWatch) }
        h.tvWatchAd.setOnClickListener {
            listener?.onGoldUnlock(bean(h), h.layoutPosition, h.llPayOrWatch, h.tvGoldPrice)
        }
        return h
    }

    /**
     * Yields null for NO_POSITION (-1) or an index past the end.
     */
    private fun bean(h: VideoViewHolder) = list.getOrNull(h.layoutPosition)

    /**
     * Full binds go through the payload overload with an empty list, which takes every branch.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    /** Payloads: "update_locked_all" and "update_locked" redraw the lock, "update_info" the series info. */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int, payloads: MutableList<Any>) {
        val bean = list[position]
        // Series info is redrawn on full binds and on "update_info", but likes only on full binds,
        // so a lock payload leaves the like views as the listener last set them.
        if (payloads.isEmpty() || payloads.contains("update_info")) bindInfo(holder, bean)
        if (payloads.isEmpty()) updateLike(bean, holder)
        // The price text and lock overlay are redrawn on every bind, whatever the payload.
        holder.tvGoldPrice.text = context.getString(R.string.player_unlock_coins, bean.price)
        holder.flLock.visibility = if (bean.is_locked == 1) View.VISIBLE else View.GONE
    }

    private fun bindInfo(h: VideoViewHolder, bean: VodCollectionBean) {
        val info = info
        // Shows the bean's order against the series total, or against list.size when info is null;
        // for example, order 3 of a vod_total of 80.
        h.tvSelect.text = context.getString(R.string.player_episode, bean.collection_order, info?.vod_total ?: list.size)
        h.tvTitle.text = info?.vod_name
        h.llTags.removeAllViews()
        // theme is comma-separated and blank entries are dropped, so "a,,b" gives two tags and a
        // null theme gives none; the tags are rebuilt because a recycled page may hold old ones.
        for (tag in info?.theme.orEmpty().split(',').filter { it.isNotBlank() }) {
            val tv = LayoutInflater.from(context).inflate(R.layout.item_single_player_tag, h.llTags, false) as TextView
            tv.text = tag
            tv.setOnClickListener { listener?.onSearchKeyword(tag) }
            h.llTags.addView(tv)
        }
        // Any is_collect other than 1, including a null info, shows as not collected.
        updateCollect(if (info?.is_collect == 1) 1 else 2, h, info)
    }

    fun prepareFirstHolder(holder: VideoViewHolder) = prepareHolder(holder)

    /** Puts the player in that page and loads its episode, paused. */
    fun prepareHolder(holder: VideoViewHolder?) {
        if (holder == null) return
        // Returns early while the holder has no valid layout position.
        val bean = list.getOrNull(holder.layoutPosition) ?: return
        // Controls are shown here because prepareHolderInPip hides them after this call, and the
        // page may come back to this path later.
        holder.controls.visibility = View.VISIBLE
        manager?.prepare(bean.m3u8_url, holder.layoutPosition, holder.flPlayer, holder.controls)
    }

    /** The same for the picture-in-picture window, which shows only the video. */
    fun prepareHolderInPip(holder: VideoViewHolder?) {
        prepareHolder(holder)
        holder?.controls?.visibility = View.GONE
    }

    /** Plays the prepared page and shows the series' current collect state there. */
    fun playCollection(collectStatus: AtomicBoolean, bean: VodItemBean?, position: Int, holder: VideoViewHolder?) {
        // The caller's flag is reset to false every time an episode starts here.
        collectStatus.set(false)
        if (holder != null) {
            // The lock overlay is hidden whenever playback starts here, whatever the bean's
            // is_locked value.
            holder.flLock.visibility = View.GONE
            updateCollect(if (bean?.is_collect == 1) 1 else 2, holder, bean)
        }
        manager?.play()
    }

    fun releaseHolder(position: Int, holder: VideoViewHolder?) {
        // Resets the shared manager whichever page is passed.
        manager?.reset()
    }

    fun showLockView(holder: VideoViewHolder?) {
        holder ?: return
        holder.flLock.visibility = View.VISIBLE
        // refreshHolder then decides whether the watch-ad option appears on the now-visible lock.
        refreshHolder(holder)
    }

    /** The ad button shows while today's ad unlocks are under the series' cap. */
    fun refreshHolder(holder: VideoViewHolder?) {
        holder ?: return
        // A missing info or cap gives 0, which hides the button; with a cap of 3, it shows for
        // counts 0 to 2 and hides from 3 on.
        val cap = info?.collection_ad_num ?: 0
        holder.tvWatchAd.visibility = if (AppUtils.todayAdCount < cap) View.VISIBLE else View.GONE
    }

    fun updateLike(collection: VodCollectionBean, holder: VideoViewHolder?) {
        holder ?: return
        // Any is_like other than 1 shows the unliked icon.
        holder.ivLike.setImageResource(
            if (collection.is_like == 1) R.drawable.ic_home_like_selector else R.drawable.ic_home_like
        )
        holder.tvLike.text = FunUtil.formatCount(collection.like_count)
    }

    /** [type] 1 = collected, 2 = not collected. */
    fun updateCollect(type: Int, holder: VideoViewHolder?, bean: VodItemBean?) {
        holder ?: return
        holder.ivCollect.setImageResource(if (type == 1) R.drawable.ic_home_collect_selector else R.drawable.ic_home_collect)
        // The count comes from the series info rather than the episode, and shows 0 when bean is
        // null.
        holder.tvCollect.text = FunUtil.formatCount(bean?.collect_count ?: 0)
    }
}
