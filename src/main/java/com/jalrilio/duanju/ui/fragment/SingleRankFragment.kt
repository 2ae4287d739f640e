/*
 * Pages through TopicVodListApi for the topic named in the fragment arguments. initData asks for
 * page 1, and an idle scroll that shows the last row asks for the next page. loading keeps a
 * single request in flight, hasMore stops paging after an empty page, and pn advances only after a
 * success. Rows use VodAdapter, which CollectionFragment also uses for its collected list.
 */
package com.jalrilio.duanju.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.http.api.TopicVodListApi
import com.jalrilio.duanju.http.api.VodDataBean
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.activity.ContainerActivity
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity

/** The series of one topic ("topic_name", "topic_id"), loaded page by page as the list reaches its end. */
class SingleRankFragment : AppFragment<ContainerActivity>() {

    private val adapter = VodAdapter()
    /**
     * Number of the next page to request, starting at 1.
     */
    private var pn = 1
    /**
     * True while a request is in flight, and cleared in onHttpEnd.
     */
    private var loading = false
    /**
     * Turns false once a page comes back empty, which ends paging for this fragment.
     */
    private var hasMore = true

    override fun getLayoutId(): Int = R.layout.single_rank_fragment

    override fun initView() {
        val rv = findViewById<RecyclerView>(R.id.rv_rank_list) ?: return
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.layoutManager = manager
        adapter.bindToRecyclerView(rv)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { HomeVodDetailActivity.start(requireContext(), it.id) }
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Example: with 20 rows the request fires once row 19 is visible and scrolling
                // stops. An empty list gives -1 >= -1, so an idle scroll still fires.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.findLastVisibleItemPosition() >= manager.itemCount - 1) {
                    loadPage()
                }
            }
        })
    }

    override fun initData() = loadPage()

    private fun loadPage() {
        // Calls are dropped while a request runs or after the last page.
        if (loading || !hasMore) return
        loading = true
        val args = requireArguments()
        // requireArguments throws when there are no arguments. A missing topic_name becomes an
        // empty string, and a missing topic_id reads as 0.
        val api = TopicVodListApi().setTopic(args.getString("topic_name") ?: "", args.getInt("topic_id"), pn)
        EasyHttp.post(this).api(api).request(object :
            HttpCallbackProxy<HttpData<TopicVodListApi.TopicBean>>(attachActivity) {
            override fun onHttpSuccess(result: HttpData<TopicVodListApi.TopicBean>) {
                val list = result.getData()?.vod_list.orEmpty()
                // Page 1 replaces the rows; later pages are appended.
                if (pn == 1) adapter.setNewData(list.toMutableList()) else adapter.addData(list)
                // The page's size alone decides hasMore, so any non-empty page allows another
                // request.
                hasMore = list.isNotEmpty()
                // A failed request leaves pn unchanged, so the next trigger asks for the same page
                // again.
                pn++
            }

            override fun onHttpEnd(api: IRequestApi) {
                super.onHttpEnd(api)
                // The guard is released here rather than in onHttpSuccess, so a failed request
                // frees it as well.
                loading = false
            }
        })
    }

    /** One series per row: cover, name and themes. */
    class VodAdapter : BaseQuickAdapter<VodDataBean, BaseViewHolder>(R.layout.item_vod_row) {
        override fun convert(helper: BaseViewHolder, item: VodDataBean) {
            val cover = helper.getView<ImageView>(R.id.iv_row_cover)
            cover.visibility = View.VISIBLE
            FunUtil.loadImage(cover.context, item.vod_pic, cover)
            helper.setText(R.id.tv_row_title, item.vod_name)
            helper.setText(R.id.tv_row_sub, item.theme)
        }
    }
}
