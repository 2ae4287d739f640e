/*
 * Shows one series' cover, status, theme, synopsis and episode grid, with a list of other series
 * below it. The start intent carries the series id, the episode that is playing and whether the
 * screen came from the feed. initView reads them, and initData sends two independent requests: one
 * fills the detail views through showDetail and the other fills the recommend adapter. Every
 * choice closes the screen after it either opens the episode screen (when coming from the feed) or
 * posts an event to the episode screen underneath.
 */
package com.jalrilio.duanju.ui.home.detail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.VodCollectApi
import com.jalrilio.duanju.http.api.VodDetailApi
import com.jalrilio.duanju.http.api.VodRecommendApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.ButtonClickUtils
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.ui.home.adapter.VodInfoRecommendAdapter
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.dialog.episodeStatus
import com.jalrilio.duanju.ui.home.dialog.fillEpisodes
import com.jalrilio.duanju.ui.home.event.VodInfoRecommendSkipEvent
import com.jalrilio.duanju.ui.home.event.VodInfoSelectPlayEvent
import org.greenrobot.eventbus.EventBus

/**
 * A series' information, its episodes and recommendations. Opened over the episode screen, a choice goes
 * back to it by event; opened from the feed (no episode screen), it opens the episode screen itself.
 */
class HomeVodDetailInfoActivity : AppActivity(), VodInfoRecommendAdapter.onItemClickListener {

    /**
     * These intent keys are written by start and read back in initView and showDetail.
     */
    companion object {
        private const val INTENT_KEY_VOD_ID = "vod_id"
        private const val INTENT_KEY_POSITION = "position"
        private const val INTENT_KEY_FROM_FEED = "from_feed"

        /** [position] is the episode playing; [fromFeed] is true when no episode screen is open. */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, vodId: Int, position: Int, feedVodId: Int = 0, fromFeed: Boolean = false) {
            val intent = Intent(context, HomeVodDetailInfoActivity::class.java)
            intent.putExtra(INTENT_KEY_VOD_ID, vodId)
            intent.putExtra(INTENT_KEY_POSITION, position)
            intent.putExtra(INTENT_KEY_FROM_FEED, fromFeed)
            context.startActivity(intent)
        }
    }

    /**
     * This stays 0 when the intent has no vod_id extra. It is also used to drop this series from
     * the recommendations.
     */
    private var vodId = 0
    private var fromFeed = false
    /**
     * The adapter starts empty and is filled only when the recommend request returns data.
     */
    private val adapter by lazy { VodInfoRecommendAdapter(this, emptyList()) }

    override fun getLayoutId(): Int = R.layout.activity_home_vod_detail_info

    override fun initView() {
        vodId = intent.getIntExtra(INTENT_KEY_VOD_ID, 0)
        fromFeed = intent.getBooleanExtra(INTENT_KEY_FROM_FEED, false)
        // Only the back button is registered here. Recommendation taps reach onItemClick and
        // onCollectClick through the adapter listener set below.
        setOnClickListener(R.id.iv_info_back)
        adapter.itemClickListener = this
        findViewById<RecyclerView>(R.id.rv_info_recommend).apply {
            layoutManager = LinearLayoutManager(this@HomeVodDetailInfoActivity, RecyclerView.VERTICAL, false)
            adapter = this@HomeVodDetailInfoActivity.adapter
        }
    }

    override fun initData() {
        // On a successful response that carries data, showDetail fills the screen; otherwise the
        // server message is toasted and the views stay empty.
        EasyHttp.post(this).api(VodDetailApi(vodId)).request(object : HttpCallbackProxy<HttpData<VodItemBean>>(this) {
            override fun onHttpSuccess(result: HttpData<VodItemBean>) {
                val bean = result.getData()
                if (result.isRequestSuccess() && bean != null) showDetail(bean) else toast(result.getMessage())
            }
        })
        EasyHttp.post(this).api(VodRecommendApi(1)).request(object : HttpCallbackProxy<HttpData<List<VodRecommendBean>>>(this) {
            override fun onHttpSuccess(result: HttpData<List<VodRecommendBean>>) {
                // The current series is filtered out of the list. For example, ids 5, 9 and 12
                // with vodId 9 show 5 and 12. Null data leaves the list empty.
                result.getData()?.let { list -> adapter.updateItems(list.filter { it.id != vodId }) }
            }
        })
    }

    private fun showDetail(bean: VodItemBean) {
        FunUtil.loadImage(this, bean.vod_pic, findViewById<ImageView>(R.id.iv_info_cover))
        findViewById<TextView>(R.id.tv_info_name).text = bean.vod_name
        findViewById<TextView>(R.id.tv_info_status).text = episodeStatus(this, bean)
        findViewById<TextView>(R.id.tv_info_theme).text = bean.theme
        findViewById<TextView>(R.id.tv_info_content).text = bean.vod_content
        // The position extra, 0 when absent, tells fillEpisodes which episode is playing. The
        // block receives the user's pick.
        fillEpisodes(findViewById<GridLayout>(R.id.gl_info_episodes), bean.vod_collection, intent.getIntExtra(INTENT_KEY_POSITION, 0)) {
            // From the feed there is no episode screen to notify, so one is opened with the
            // already loaded bean. Otherwise the open episode screen gets VodInfoSelectPlayEvent
            // and switches by itself.
            if (fromFeed) HomeVodDetailActivity.start(this, vodId, bean, it) else EventBus.getDefault().post(VodInfoSelectPlayEvent(it))
            // The screen closes in both cases, so the user lands on the episode screen.
            finish()
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.iv_info_back) finish()
    }

    override fun onItemClick(item: VodRecommendBean, position: Int) {
        // The same split as an episode pick: from the feed the chosen series opens in a new
        // episode screen; otherwise VodInfoRecommendSkipEvent asks the existing one to load it.
        if (fromFeed) HomeVodDetailActivity.start(this, item.id) else EventBus.getDefault().post(VodInfoRecommendSkipEvent(item.id))
        finish()
    }

    /** The icon changes once the server has taken the collect; other screens follow through RefreshCollectionEvent. */
    override fun onCollectClick(item: VodRecommendBean, position: Int, imageView: ImageView) {
        // A tap is dropped when ButtonClickUtils reports a fast repeat click.
        if (ButtonClickUtils.isFastClick()) return
        // The requested state is the opposite of the item's: is_collect 1 sends 0, and any other
        // value sends 1.
        val status = if (item.is_collect == 1) 0 else 1
        EasyHttp.post(this).api(VodCollectApi(item.id, status)).request(object : HttpCallbackProxy<HttpData<Any?>>(this) {
            override fun onHttpSuccess(result: HttpData<Any?>) {
                if (!result.isRequestSuccess()) {
                    toast(result.getMessage())
                    return
                }
                // The item changes only after the server accepted the request, so a failed request
                // leaves both icon and count as they were.
                item.is_collect = status
                // For example, collect_count 7 becomes 8 on collect and 6 on uncollect.
                item.collect_count += if (status == 1) 1 else -1
                imageView.setImageResource(
                    if (status == 1) R.drawable.ic_home_detail_info_collection else R.drawable.ic_home_detail_info_uncollection
                )
                // The event code is 1 for collected and 2 for uncollected, keyed by the series id.
                EventBus.getDefault().post(RefreshCollectionEvent(item.id, if (status == 1) 1 else 2))
            }
        })
    }
}
