/*
 * Requests TheaterApi once in initData and lists the returned channels. A tap opens
 * ContainerActivity hosting SingleRankFragment for that channel. The only state is the adapter's
 * rows.
 */
package com.jalrilio.duanju.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.http.api.TheaterApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.ui.activity.ContainerActivity
import com.jalrilio.duanju.ui.activity.HomeActivity

/** Tab 0: the channels of TheaterApi, each shown by its name and opening its series. */
class TheaterFragment : AppFragment<HomeActivity>() {

    private val channelAdapter = ChannelAdapter()

    override fun getLayoutId(): Int = R.layout.theater_fragment

    override fun initView() {
        // Without rv_theater_channel in the layout, the adapter stays unbound but still receives
        // data.
        findViewById<RecyclerView>(R.id.rv_theater_channel)?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            channelAdapter.bindToRecyclerView(it)
        }
        // A channel opens its series the way a topic tag does.
        channelAdapter.setOnItemClickListener { _, _, position ->
            val name = channelAdapter.getItem(position)?.channel_name ?: return@setOnItemClickListener
            // The bundle carries topic_name and topic_id, the keys SingleRankFragment reads from
            // its arguments. Here topic_name is the channel name and topic_id is always 0.
            requireContext().startActivity(Intent(requireContext(), ContainerActivity::class.java)
                .putExtra("acvitity_title", name)
                .putExtra("fragment", SingleRankFragment::class.java.canonicalName)
                .putExtra("bundle", Bundle().apply { putString("topic_name", name); putInt("topic_id", 0) }))
        }
    }

    override fun initData() {
        EasyHttp.post(this).api(TheaterApi()).request(object :
            HttpCallbackProxy<HttpData<List<TheaterApi.ChannelBean>>>(attachActivity) {
            override fun onHttpSuccess(result: HttpData<List<TheaterApi.ChannelBean>>) {
                // Null data shows an empty list.
                channelAdapter.setNewData(result.getData().orEmpty())
            }
        })
    }

    class ChannelAdapter : BaseQuickAdapter<TheaterApi.ChannelBean, BaseViewHolder>(R.layout.item_theater_channel) {
        override fun convert(helper: BaseViewHolder, item: TheaterApi.ChannelBean) {
            helper.getView<TextView>(R.id.tv_channel_name).text = item.toString()
        }
    }
}
