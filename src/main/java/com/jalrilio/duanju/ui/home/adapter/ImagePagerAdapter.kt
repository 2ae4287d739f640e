/*
 * Feeds a looping carousel of recommended videos. When the list has entries it reports
 * Int.MAX_VALUE pages and maps each page back to a real item by modulo, so scrolling from the
 * middle start page seems endless in both directions. Each holder loads a rounded cover image and
 * forwards taps on the image or its player container to itemClickListener. playRecommend hands an
 * item and its holder's container to the shared SinglePlayerRecommendManager, and showHolder makes
 * the cover visible again and stops that manager.
 */
package com.jalrilio.duanju.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.jalrilio.duanju.R
import com.jalrilio.duanju.databinding.ItemImageBinding
import com.jalrilio.duanju.other.RoundedCornersTransform
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.view.recommend.SinglePlayerRecommendManager

class ImagePagerAdapter(
    val context: Context,
    private val recommendList: List<VodRecommendBean>,
    var recommendManager: SinglePlayerRecommendManager,
) : RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder>() {

    /**
     * Receives only the bound item, since pager positions here are not list indices.
     */
    interface onItemClickListener{
        fun onItemClick(item: VodRecommendBean)
    }

    private val maxItemCount = Int.MAX_VALUE // 设置的最大item数量

    var itemClickListener: onItemClickListener? = null

    // 获取实际列表大小
    private val realItemCount: Int get() = recommendList.size

    /**
     * Middle page to start from, so the user can swipe either way. With 3 items, Int.MAX_VALUE / 2
     * = 1073741823, and 1073741823 % 3 = 0, so the first page shown is item 0.
     */
    fun getStartPosition(): Int = if(recommendList.isEmpty()) 0 else maxItemCount / 2

    override fun getItemCount(): Int {
        // An empty list reports 0, so onBindViewHolder is never called and the modulo there never
        // divides by zero.
        return if(recommendList.isEmpty()) 0 else maxItemCount
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // 使用取模运算获取实际数据索引
        val realPosition = position % realItemCount
        holder.bind(recommendList[realPosition])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemImageBinding.inflate(inflater, parent, false)
        return ImageViewHolder(binding)
    }

    inner class ImageViewHolder(@JvmField val binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VodRecommendBean) {
            // Center-crops first and then rounds the corners by the 10dp dimension, so the corners
            // are cut from the cropped image. The same drawable shows while loading and on
            // failure.
            Glide.with(itemView.context)
                .load(item.vod_pic)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCornersTransform(
                            context,
                            context.resources.getDimension(com.hjq.base.R.dimen.dp_10)
                        )
                    ))
                .placeholder(R.drawable.bg_home_detail_recommend_img)
                .error(R.drawable.bg_home_detail_recommend_img)
                .into(binding.imageView)

            binding.playerContainer.setOnClickListener {
                itemClickListener?.onItemClick(item)
            }

            binding.imageView.setOnClickListener {
                itemClickListener?.onItemClick(item)
            }
        }
    }

    // 播放推荐
    fun playRecommend(position: Int, viewHolder: ImageViewHolder) {
        // Takes a real list index, not a pager position, so a pager position has to be reduced by
        // the list size first. Any value outside 0 until the list size is ignored.
        if(position < 0 || position >= realItemCount) return;
        // 自动播放播放器
        val item = recommendList[position]
        recommendManager.play(item, position, viewHolder.binding.playerContainer)
        // Called after play, with the same holder and index whose container was given to the
        // player.
        recommendManager.setHolder(viewHolder, position)
    }

    fun showHolder(holder: ImageViewHolder?) {
        if(holder == null) return
        // Shows the cover again before stopping playback. A null holder is ignored.
        holder.binding.imageView.visibility = View.VISIBLE
        recommendManager.stop()
    }
}
