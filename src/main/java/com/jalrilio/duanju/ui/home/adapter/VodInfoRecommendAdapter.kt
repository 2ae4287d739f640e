/*
 * Binds recommended videos to rows that show a cover, name, formatted view count, a collection
 * icon and an optional tag. Taps on the row body and on the collection icon go to
 * itemClickListener with the item and its position, and the collect tap also passes the icon view.
 * updateItems swaps in a whole new list and redraws every row. Each ViewHolder looks up its views
 * once, when it is created.
 */
package com.jalrilio.duanju.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean

class VodInfoRecommendAdapter(
    var context: Context,
    var items: List<VodRecommendBean>
) : RecyclerView.Adapter<VodInfoRecommendAdapter.ViewHolder>() {

    /**
     * The collect callback also receives the row's collectIcon view, so the host can change that
     * view directly.
     */
    interface onItemClickListener{
        fun onCollectClick(item: VodRecommendBean, position: Int, imageView: ImageView)

        fun onItemClick(item: VodRecommendBean, position: Int)
    }

    var itemClickListener: onItemClickListener? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.nameView.text = item.vod_name
        FunUtil.loadImage(context, item.vod_pic, holder.coverImage)
        // 动态切换收藏图标
        if (item.is_collect == 1) {
            holder.collectIcon.setImageResource(R.drawable.ic_home_detail_info_collection) // 已收藏图标
        } else {
            holder.collectIcon.setImageResource(R.drawable.ic_home_detail_info_uncollection) // 未收藏图标
        }

        holder.countView.text = FunUtil.formatCount(item.view_count)

        // 0 hides the tag, 1 is "hot", 2 is "new". Other values show the background with no text.
        if(item.icon_type==0){
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's setting.
            holder.tagView.visibility=View.GONE
        }else{
            holder.tagView.visibility=View.VISIBLE
            if(item.icon_type==1){
                holder.tagView.text = context.getString(R.string.vod_tag_hot)
                holder.tagView.setBackgroundResource(R.drawable.shape_video_tag_1)
            }else if(item.icon_type==2){
                holder.tagView.text = context.getString(R.string.vod_tag_new)
                holder.tagView.setBackgroundResource(R.drawable.shape_video_tag_2)
            }else{
                // Cleared so that a recycled row does not keep a previous item's label.
                holder.tagView.text = ""
                holder.tagView.setBackgroundResource(R.drawable.shape_video_tag_3)
            }
        }

        // 设置点击事件
        holder.contentLayout.setOnClickListener {
            // Uses the position passed to this bind, but looks the item up in the current items
            // only when the tap happens.
            itemClickListener?.onItemClick(items[position], position)
        }

        holder.collectIcon.setOnClickListener {
            itemClickListener?.onCollectClick(items[position], position, holder.collectIcon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the adapter's context. attachToRoot is false because RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_vod_info_recommend, parent, false)
        return ViewHolder(view)
    }

    fun updateItems(newItems: List<VodRecommendBean>) {
        // Replaces the list reference instead of changing it in place. notifyDataSetChanged then
        // rebinds every visible row, since no per-item diff is worked out.
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Views are found once here, so binding only sets values on these cached references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentLayout: RelativeLayout = itemView.findViewById(R.id.rl_content)
        val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        val collectIcon: ImageView = itemView.findViewById(R.id.iv_collection)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val tagView: TextView = itemView.findViewById(R.id.tv_tag)

        val countView: TextView = itemView.findViewById(R.id.tv_count)
        val localView: TextView = itemView.findViewById(R.id.tv_local)
    }
}
