/*
 * Plays one show's episodes as a vertical, one-page-per-episode pager, and handles locked
 * episodes, watch history, playback stats and picture-in-picture. initView reads the launch extras
 * and builds the pager, adapter, player manager and listeners. initLayoutData then either uses a
 * VodItemBean passed in the intent or asks the view model for details, whose LiveData observers
 * feed initDetail and the unlock paths. Every page that becomes current goes through
 * startPlayEnter, which binds the visible holder, then either shows the lock view or plays and
 * preloads the next episodes. currentPlayingPosition, vodCollectionList and scrollNoLockPosition
 * are shared by the observers, EventBus handlers, touch filter and lifecycle callbacks, so a
 * change on one path affects the others.
 */
package com.jalrilio.duanju.ui.home.detail

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Rational
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.app.vm.BaseVmActivity
import com.jalrilio.duanju.database.LookHistoryDao
import com.jalrilio.duanju.database.table.LookHistoryEntry
import com.jalrilio.duanju.http.api.SecurityQuestionApi
import com.jalrilio.duanju.manager.ActivityManager
import com.jalrilio.duanju.other.Admanager
import com.jalrilio.duanju.other.AppUtils
import com.jalrilio.duanju.other.ButtonClickUtils
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.MLog
import com.jalrilio.duanju.other.MineSpUtils
import com.jalrilio.duanju.other.MyVideoPreloadManager
import com.jalrilio.duanju.other.PaySuccessEvent
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.other.RefreshHistoryEvent
import com.jalrilio.duanju.other.RefreshLikeEvent
import com.jalrilio.duanju.other.StatsUtil
import com.jalrilio.duanju.ui.activity.ContainerActivity
import com.jalrilio.duanju.ui.fragment.SingleRankFragment
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerDetailAdapter
import com.jalrilio.duanju.ui.home.bean.GoldOrAdLockBean
import com.jalrilio.duanju.ui.home.bean.VodCollectionBean
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.dialog.HomeVodGoldBuyDialog
import com.jalrilio.duanju.ui.home.dialog.HomeVodMoreDialog
import com.jalrilio.duanju.ui.home.dialog.HomeVodRecommendDialog
import com.jalrilio.duanju.ui.home.dialog.HomeVodSetNumDialog
import com.jalrilio.duanju.ui.home.dialog.VideoFeedbackPop
import com.jalrilio.duanju.ui.home.event.HomeVodDetailAdDownEndEvent
import com.jalrilio.duanju.ui.home.event.VodCollectionEvent
import com.jalrilio.duanju.ui.home.event.VodInfoRecommendSkipEvent
import com.jalrilio.duanju.ui.home.event.VodInfoSelectPlayEvent
import com.jalrilio.duanju.ui.home.event.VodSelectSpeedEvent
import com.jalrilio.duanju.ui.home.event.VodSelectorPlayEvent
import com.jalrilio.duanju.ui.home.util.LikeAnimationUtils
import com.jalrilio.duanju.ui.home.util.P2PLoadUtil
import com.jalrilio.duanju.ui.home.util.StringTrimmer
import com.jalrilio.duanju.ui.home.widget.common.SimpleDialogUtil
import com.gyf.immersionbar.ImmersionBar
import com.yk.e.`object`.AdInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.exo.player.base.TikTokLayoutManager
import java.net.URL
import com.jalrilio.duanju.R

/**
 * Screen controller backed by HomeVodDetailViewModel. It is also the click listener for the back
 * arrow, the retry button and the "continue from history" banner, which initView wires to it.
 */
class HomeVodDetailActivity : BaseVmActivity<HomeVodDetailViewModel>(),
    View.OnClickListener {

    /**
     * Set by the first startPlayEnter call that finds a bound holder. That call prepares the
     * holder with prepareFirstHolder and seeks to the launch or history position. Later calls use
     * prepareHolder, or prepareHolderInPip while pipState is 1.
     */
    private var isFirstEnterPlay = false
    private var ivBack: ImageView? = null
    /**
     * Extra keys written by the start overloads and read back in initView. An extra that an
     * overload does not set falls back to the default given in initView, for example -1 for the
     * position and 0 for the look position.
     */
    companion object {
        private val INTENT_KEY_VOD_ID = "vod_id"
        private val INTENT_KEY_MAIN_LOOK = "main_look"
        private val INTENT_KEY_POSITION = "position"
        private val INTENT_KEY_COLLECTION_ID = "collection_id"
        private val INTENT_KEY_LOOK_POSITION = "look_position"
        private val INTENT_KEY_VOD_RECOMMEND = "vod_recommend"
        private val INTENT_KEY_VOD_INFO = "vod_info"
        private val INTENT_KEY_VOD_CACHE = "vod_cache"
        private val INTENT_KEY_VOD_IS_LOAD_NEXT = "vod_is_load_next"

        @com.jalrilio.duanju.aop.Log
        @JvmOverloads
        fun start(context: Context, vodId: Int) {
            // Asks ActivityManager to finish any open instance of this class before starting the
            // new one. A switch to another show therefore replaces the current detail screen
            // instead of stacking on top of it.
            ActivityManager.getInstance().finishActivity(
                HomeVodDetailActivity::class.java
            )
            val intent = Intent(context, HomeVodDetailActivity::class.java)
            intent.putExtra(INTENT_KEY_VOD_ID, vodId)
            context.startActivity(intent)
            // overridePendingTransition exists only on Activity, so a launch from any other
            // Context keeps the default transition.
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        /**
         * History-resume launch. isLookMain becomes mainLook, look_position is the seek target
         * used on the first play, and vod_is_load_next makes initDetail start one episode after
         * collection_id when a next episode exists.
         */
        @com.jalrilio.duanju.aop.Log
        @JvmOverloads
        fun start(context: Context, vodId: Int,isLookMain:Boolean,collection_id:Int,look_position:Long,vod_cache: Boolean,vod_is_load_next: Boolean) {
            ActivityManager.getInstance().finishActivity(
                HomeVodDetailActivity::class.java
            )
            val intent = Intent(context, HomeVodDetailActivity::class.java)
            intent.putExtra(INTENT_KEY_VOD_ID, vodId)
            intent.putExtra(INTENT_KEY_MAIN_LOOK,isLookMain)
            intent.putExtra(INTENT_KEY_COLLECTION_ID,collection_id)
            intent.putExtra(INTENT_KEY_LOOK_POSITION,look_position)
            intent.putExtra(INTENT_KEY_VOD_CACHE, vod_cache)
            intent.putExtra(INTENT_KEY_VOD_IS_LOAD_NEXT, vod_is_load_next)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        /**
         * Recommendation launch. initView turns vod_recommend into a single placeholder episode so
         * playback can start before the detail request returns. This overload sets no
         * vod_is_load_next extra, so vodLoadNext reads false.
         */
        @com.jalrilio.duanju.aop.Log
        @JvmOverloads
        fun start(context: Context, vodId: Int,vod_recommend:VodRecommendBean,isLookMain:Boolean,collection_id:Int,look_position:Long,vod_cache: Boolean) {
            ActivityManager.getInstance().finishActivity(
                HomeVodDetailActivity::class.java
            )
            val intent = Intent(context, HomeVodDetailActivity::class.java)
            intent.putExtra(INTENT_KEY_VOD_ID, vodId)
            intent.putExtra(INTENT_KEY_VOD_RECOMMEND, vod_recommend)
            intent.putExtra(INTENT_KEY_MAIN_LOOK,isLookMain)
            intent.putExtra(INTENT_KEY_COLLECTION_ID,collection_id)
            intent.putExtra(INTENT_KEY_LOOK_POSITION,look_position)
            intent.putExtra(INTENT_KEY_VOD_CACHE, vod_cache)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        /**
         * Launch with full details already in hand. Because vod_info is set, initLayoutData calls
         * initNoNetDetail and sends no detail request, and position picks the starting episode.
         */
        @com.jalrilio.duanju.aop.Log
        @JvmOverloads
        fun start(context: Context, vodId: Int, vodInfo: VodItemBean, position: Int) {
            ActivityManager.getInstance().finishActivity(
                HomeVodDetailActivity::class.java
            )
            val intent = Intent(context, HomeVodDetailActivity::class.java)
            intent.putExtra(INTENT_KEY_VOD_ID, vodId)
            intent.putExtra(INTENT_KEY_VOD_INFO, vodInfo)
            intent.putExtra(INTENT_KEY_POSITION, position)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

    }



    /**
     * One Handler field serves both the delayed detail request in loadVodDetail and the
     * history-banner timers in initDetail. Each sets the field back to null when its work ends,
     * and onClick and onDestroy cancel whatever is still queued.
     */
    private var handler: Handler? = null
    private var vod_id = 0
    private var collection_id = 0
    private var mainLook = false
    /**
     * -1 means no start episode is chosen yet. initDetail resolves it from collection_id and
     * clamps any out-of-range value to 0.
     */
    private var mainPosition = -1
    var lookHistoryEntry: LookHistoryEntry? = null
    /**
     * -1 means no history index. A value of 0 or more is the list index saved in history. -2 is
     * set by the banner tap, so the next startPlayEnter seeks to the saved look_position and then
     * resets it to -1.
     */
    private var lookHistoryPosition = -1
    /**
     * Seek target from a history launch. startPlayEnter uses it once on the first play and then
     * zeroes it, so later pages start from the beginning.
     */
    private var mainLookPosition: Long = 0
    /**
     * Passed through to StatsUtil.reportFirstFrame. onPageSelected sets it to true, so every first
     * frame after the first swipe is reported with true.
     */
    private var vodCache = false
    private var vodLoadNext: Boolean = false
    /**
     * The activity reads this list by adapter position, so it has to stay index-aligned with the
     * adapter's items. The recommendation path keeps the adapter's own list and inserts the other
     * episodes around the placeholder, while the other paths hand this list to setData.
     */
    private var vodCollectionList: ArrayList<VodCollectionBean> = ArrayList()
    private var recommendDialog: HomeVodRecommendDialog? = null
    var fbTaglist: List<SecurityQuestionApi.QuestionBean> = ArrayList()
    private var playerManager: SinglePlayerDetailManager? = null
    private var vodDetailAdapter: SinglePlayerDetailAdapter? = null
    private var layoutManagers: TikTokLayoutManager? = null

    private var rvHomeList: RecyclerView? = null

    private var loadingProgress: RelativeLayout? = null
    private var rlError: RelativeLayout? = null
    private var btnRetry: Button? = null
    private var rl_top_look: RelativeLayout? = null
    private var tv_top_look_title: TextView? = null
    private var moreDialog: HomeVodMoreDialog? = null
    private var isOpenPipDialog: Dialog? = null
    private var pipBuilder: PictureInPictureParams.Builder? = null
    var feedbackPop: VideoFeedbackPop? = null
    /**
     * Index of the first locked episode, or -1 when none is known. The touch filter blocks upward
     * swipes while this page is locked in the layout manager. Unlock results move it forward, and
     * a full local unlock sets it to the last index.
     */
    private var scrollNoLockPosition = -1
    /**
     * Y of the last ACTION_DOWN. The touch filter compares each ACTION_MOVE against it to find the
     * swipe direction.
     */
    private var startY = 0f
    /**
     * Watch-time accumulator. lookCurrentTime holds the start of the running span, or 0 when
     * paused, and lookContentTime holds the summed milliseconds. For example, play at 10,000 and
     * pause at 14,500 adds 4,500. onStop reports the sum.
     */
    private var lookCurrentTime: Long = 0
    private var lookContentTime: Long = 0

    /**
     * Holder of the page last bound by startPlayEnter. The like, collect, lock and refresh calls
     * on the adapter all target this holder.
     */
    private var viewHolder: SinglePlayerDetailAdapter.VideoViewHolder? = null
    private var currentPlayingPosition = 0
    /**
     * Connects the view model's results to the screen. Each observer either changes the
     * loading/error views or updates vodCollectionList and then replays the current page through
     * startPlayEnter.
     */
    override fun createObserver() {
        super.createObserver()
        // Status 1 hides both the spinner and the error view, and status 2 shows the error view.
        // Any other value leaves the views as they are. On failure while a recommendation
        // placeholder is still active, the bean is dropped and the player is reset.
        mViewModel.statusLiveData.observe(this) {
            if (it != null && it == 1) {
                loadingProgress?.visibility = View.GONE
                rlError?.visibility = View.GONE
            } else if (it != null && it == 2) {
                loadingProgress?.visibility = View.GONE
                rlError?.visibility = View.VISIBLE
                if (recommendBean != null && playerManager != null) {
                    MLog.i("vod_detail", "进入了323")
                    recommendBean = null
                    playerManager?.reset()
                }
            }
        }
        // A null result also clears vodDetailBean but skips initDetail, so the pager keeps
        // whatever it showed before.
        mViewModel.detailLiveData.observe(
            this
        ) { vodItemBean: VodItemBean? ->
            vodDetailBean = vodItemBean
            if (vodDetailBean != null) {
                initDetail(vodDetailBean!!)
            }

        }
        mViewModel.collectionLiveData.observe(
            this
        ) { vodCollectionEvent: VodCollectionEvent ->
            val position = vodCollectionEvent.position
            // Results for a page the user has already swiped away from are dropped. Setting
            // is_item_load stops startPlayEnter from asking for this episode's info again.
            if (position == currentPlayingPosition) {
                vodCollectionList[currentPlayingPosition].is_item_load = true
                vodCollectionList[currentPlayingPosition].is_like = vodCollectionEvent.collection.is_like
                vodCollectionList[currentPlayingPosition].like_count = vodCollectionEvent.collection.like_count
                vodDetailAdapter?.updateLike(
                    vodCollectionEvent.collection,
                    viewHolder
                )
            }
        }

        // Refreshes lock flags after the list is reloaded. Flags are copied by index, not by id,
        // so the response is read in the same order as vodCollectionList.
        mViewModel.collectionListLiveData.observe(
            this
        ) { vodItemBean: VodItemBean? ->
            if (vodItemBean!!.vod_collection.isNotEmpty()) {
                // Works as a flag so that only the first locked index is stored. Flags [0,0,1,1]
                // give scrollNoLockPosition 2. When nothing is locked, the previous value stays.
                var firstLockFound = 0
                for (position in vodItemBean.vod_collection.indices) {
                    vodCollectionList[position].is_locked =
                        vodItemBean.vod_collection.get(position).is_locked
                    if (vodItemBean.vod_collection.get(position).is_locked == 1) {
                        if (firstLockFound == 0) {
                            scrollNoLockPosition = position
                            firstLockFound = 1
                        }
                    }
                }
                // The range starts at the current episode. For example, with 10 episodes and
                // current 3, the count is 10 - 3 = 7, so items 3 to 9 get the
                // "update_locked_all" payload.
                vodDetailAdapter?.notifyItemRangeChanged(
                    currentPlayingPosition,
                    vodCollectionList.size - currentPlayingPosition, "update_locked_all"
                )
                // Replays the current page so the new lock state takes effect: it plays if
                // unlocked, and otherwise shows the lock view or unlocks automatically.
                startPlayEnter(currentPlayingPosition)
            }
        }
        // Result of an unlock request. A null result shows the spinner and reloads through
        // retryLoad instead of changing any lock flags.
        mViewModel.unlockLiveData.observe(
            this
        ) { collectionBean: GoldOrAdLockBean? ->
            if (collectionBean == null) {
                loadingProgress?.visibility = View.VISIBLE
                mViewModel.retryLoad(this, this, vod_id, loadingProgress)
                return@observe
            }
            loadingProgress?.visibility = View.GONE

            // Ends up holding the list index of the last matched episode, in unlock_list order.
            // The range toast uses it as its upper end.
            var repeatCount = 0
            if (collectionBean.unlock_list != null && !collectionBean.unlock_list.isEmpty()) {
                // Moves forward by the count, not by the matched positions. A first locked index
                // of 5 with three unlocked episodes gives 8.
                scrollNoLockPosition += collectionBean.unlock_list.size


                // Matches unlock entries to episodes by collection_id against episode id. This is
                // an n×m scan, and every match is unlocked and redrawn.
                for (position in collectionBean.unlock_list) {
                    for (i in vodCollectionList.indices) {
                        if (position.collection_id == vodCollectionList[i].id) {
                            vodCollectionList[i].is_locked = 0
                            // No payload is given, so the adapter fully rebinds that one item.
                            vodDetailAdapter?.notifyItemRangeChanged(i, 1)
                            repeatCount = i
                        }
                    }
                }
                // Replays the current page now that its lock may be gone.
                startPlayEnter(currentPlayingPosition)
                // A single unlock shows the current episode's order number. Several unlocks show a
                // range from the current order to the last match, for example current order 6 and
                // last matched order 8 give "…6-8".
                if (collectionBean.unlock_list.size == 1) {
                    ToastUtils.showShort(
                        resources.getString(R.string.text_home_history_unlock_text) + vodCollectionList[currentPlayingPosition].collection_order
                    )
                } else if (repeatCount < vodCollectionList.size) {
                    ToastUtils.showShort(
                        resources.getString(R.string.text_home_history_unlock_text)
                                + vodCollectionList[currentPlayingPosition].collection_order + "-" + vodCollectionList.get(
                            repeatCount
                        ).collection_order
                    )
                }
            }
        }
        // Signals that the user lacks coins for an unlock. The lock view is restored first. When
        // the "is_show_tab" preference is 0, only a toast is shown. Otherwise a purchase dialog
        // priced at the current episode opens, and it is kept in goldBuyDialog so PaySuccessEvent
        // can close it.
        mViewModel.goldBuyLiveData.observe(
            this
        ) { unused: Void? ->
            MLog.i("vod_detail", "进入")
            vodDetailAdapter?.showLockView(viewHolder)
            if (SPUtils.getInstance().getInt("is_show_tab") == 0) {
                ToastUtils.showShort(resources.getString(R.string.text_home_detail_no_gold_coin))
            } else {
                goldBuyDialog = HomeVodGoldBuyDialog(
                    this,
                    this,
                    vodCollectionList[currentPlayingPosition].price
                )
                goldBuyDialog!!.show()
            }
        }

    }

    /**
     * Light status-bar text over the video, and a white navigation bar.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this).statusBarDarkFont( /* dark= */false, 0.2f).navigationBarColor(
            com.hjq.base.R.color.white
        )
    }

    /**
     * Left empty: the work happens in initView and in initLayoutData, which loads or applies the
     * details.
     */
    override fun initData() {}

    /**
     * Moves the pager to the episode index carried by the event. The page listener then handles
     * playback for the new page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: VodSelectorPlayEvent) {
        val position = event.position
        layoutManagers?.scrollToPosition(position)
    }

    /**
     * Debug overlay views, looked up lazily. initView hides layoutlog, the player callbacks fill
     * the status, first-frame, URL and cache texts, and cacheVideo fills logRecyclerView.
     */
    private val layoutlog: LinearLayout? by lazy { findViewById(R.id.layoutlog) }
    private val logwifi: TextView? by lazy { findViewById(R.id.logwifi) }
    private val logfirtframe: TextView? by lazy { findViewById(R.id.logfirtframe) }
    private val logplayerstatus: TextView? by lazy { findViewById(R.id.logplayerstatus) }
    private val logcached: TextView? by lazy { findViewById(R.id.logcached) }
    private val logplayerurl: TextView? by lazy { findViewById(R.id.logplayerurl) }
    private val logRecyclerView: RecyclerView? by lazy { findViewById(R.id.logRecyclerView) }

    /**
     * Lists preload URLs together with their cache status for the debug overlay.
     */
    private var myLogAdapter: MyLogAdapter? = null

    /**
     * Every URL already added to the overlay list. It only keeps the overlay free of duplicates;
     * the preload request in cacheVideo still gets every upcoming URL.
     */
    val tmpMp4Url: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_home_vod_detail
    }

    /**
     * Reads the history row for vod_id first, because initDetail uses it to choose the start
     * episode and the banner. This relies on initView having already filled vod_id and
     * vodDetailBean from the intent. A bean from the intent skips the network. With no stored
     * token, a login runs before loading, and a failed login sets status 2 to show the error view.
     */
    override fun initLayoutData() {
        super.initLayoutData()
        lookHistoryEntry = LookHistoryDao.getInstance().queryItemHistory(vod_id)
        if (vodDetailBean != null) {
            initNoNetDetail(vodDetailBean!!)
        } else if (StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
            FunUtil.autoLogin(
                this
            ) { b: Boolean ->
                if (b) {
                    loadVodDetail(true)
                } else {
                    mViewModel.statusLiveData.value = 2
                }
            }
        } else {
            loadVodDetail(true)
        }
    }

    /**
     * Reads the launch extras, builds the player manager, pager and adapter, and registers every
     * listener. The placeholder episode, if any, is added here, so the first page can be bound
     * before any request finishes.
     */
    override fun initView() {
        layoutlog?.visibility = View.GONE
        myLogAdapter = MyLogAdapter();
        logRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        myLogAdapter?.bindToRecyclerView(logRecyclerView);


        // Defaults apply when an extra is missing: vod id 0, position -1 (not chosen), collection
        // id 0, look position 0, and false for the flags.
        vod_id = intent.getIntExtra(INTENT_KEY_VOD_ID, 0)
        mainLook = intent.getBooleanExtra(INTENT_KEY_MAIN_LOOK, false)
        mainPosition = intent.getIntExtra(INTENT_KEY_POSITION, -1)
        collection_id = intent.getIntExtra(INTENT_KEY_COLLECTION_ID, 0)
        mainLookPosition = intent.getLongExtra(INTENT_KEY_LOOK_POSITION, 0)
        vodCache = intent.getBooleanExtra(INTENT_KEY_VOD_CACHE, false)
        vodLoadNext = intent.getBooleanExtra(INTENT_KEY_VOD_IS_LOAD_NEXT, false)
        // getSerializableExtra returns null when the extra is absent, so both beans are null after
        // a plain vod-id launch.
        recommendBean =
            intent.getSerializableExtra(INTENT_KEY_VOD_RECOMMEND) as VodRecommendBean?
        vodDetailBean = intent.getSerializableExtra(INTENT_KEY_VOD_INFO) as VodItemBean?


        MLog.i("vod_detail", "获取的id为：$vod_id--$collection_id")
        ivBack = findViewById(R.id.iv_back)

        rvHomeList = findViewById(R.id.rv_home_list)
        loadingProgress = findViewById(R.id.loadingProgress)
        rlError = findViewById(R.id.rlError)
        btnRetry = findViewById(R.id.btn_retry)
        rl_top_look = findViewById(R.id.rl_top_look)
        tv_top_look_title = findViewById(R.id.tv_top_look_title)
        rl_top_look?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
        btnRetry?.setOnClickListener(this)
        //event订阅
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //实例化播放器
        playerManager = SinglePlayerDetailManager(this)


        // RecyclerView 初始化
        layoutManagers = TikTokLayoutManager(this, RecyclerView.VERTICAL, false)
        rvHomeList?.apply {
            layoutManager = layoutManagers
            setHasFixedSize(true)

            /*添加缓存视图。  设置固定大小，能够保证当数据源改变时不重新计算每个item的宽高  */
            // 禁用默认动画
            itemAnimator = null

            setItemViewCacheSize(5) // 设置缓存视图数量

            /* 禁用过度滚动效果  */
            overScrollMode = View.OVER_SCROLL_NEVER

            isVerticalScrollBarEnabled = false // 隐藏垂直滚动条

        }

        //处理首页数据
        if (vodDetailBean == null) {
            if (recommendBean != null) {
                val recommendBean = recommendBean
                val collectionBean = VodCollectionBean(
                    recommendBean!!.show_collection_id,
                    recommendBean.show_collection_title,
                    recommendBean.id,
                    recommendBean.show_collection,
                    recommendBean.show_collection,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    recommendBean.show_collection_play_url,
                    0,
                    false,
                    0,
                    recommendBean.is_like, "", false
                )
                vodCollectionList.add(collectionBean)
            } else {
                loadingProgress?.visibility = View.VISIBLE
            }
        }

        // The adapter receives the current list object, which is either empty or holds the
        // placeholder. initDetail later grows or replaces it.
        vodDetailAdapter =
            SinglePlayerDetailAdapter(vodCollectionList, this, rvHomeList, playerManager)
        rvHomeList?.adapter = vodDetailAdapter

        //播放装态监听
        playerManager?.setListener(object : SinglePlayerDetailManager.OnPlayerStateListener {
            // startTime and flag measure time to first frame. onStartLoading records the time and
            // raises the flag, and the next onVideoPlay computes the delay once and lowers it. A
            // load at 10,000 ms followed by play at 10,650 ms gives 650 ms.
            var startTime: Long = 0
            var flag = false
            // Closes the running watch span so error time is not counted. A report is sent only
            // when a message exists and the current index is inside the list.
            override fun onPlayError(i: Int, s: String?) {
                MLog.i(
                    "vod_detail",
                    "播放错误:" + s + "--" + vodCollectionList.get(currentPlayingPosition)
                        .collection_order
                )
                if (lookCurrentTime > 0) {
                    lookContentTime += System.currentTimeMillis() - lookCurrentTime
                    lookCurrentTime = 0
                }
                if (s != null) {
                    if (!vodCollectionList.isEmpty() &&
                        currentPlayingPosition < vodCollectionList.size
                    ) {
                        mViewModel.reportError(
                            this@HomeVodDetailActivity,
                            this@HomeVodDetailActivity,
                            3,
                            "",
                            s,
                            vod_id,
                            vodCollectionList.get(currentPlayingPosition).collection_order
                        )
                    }
                }
            }

            override fun onVideoReady(i: Int) {
                logplayerstatus?.text = "Player Status: onVideoReady"

            }

            // At the last episode (index 9 of 10 gives 9 + 1 >= 10), the choice is left to
            // playerManager.playNext. Otherwise the pager scrolls, with animation, to the next
            // page, and onPageSelected starts it.
            override fun onVideoCompleted(i: Int) {
                logplayerstatus?.text = "Player Status: onVideoCompleted"

                //播放完自动播放下一个
                MLog.i("vod_detail", "播放完成")
                if (currentPlayingPosition + 1 >= vodCollectionList.size) {
                    playerManager?.playNext()
                } else {
                    layoutManagers?.scrollTo(currentPlayingPosition + 1, true)
                }
            }

            // Adds the running span to the total and stops it, so paused time is not counted.
            override fun onVideoPause(i: Int) {
                logplayerstatus?.text = "Player Status: onVideoPause"


                if (lookCurrentTime > 0) {
                    lookContentTime += System.currentTimeMillis() - lookCurrentTime
                    lookCurrentTime = 0
                }
                MLog.i("vod_detail", "播放暂停")
            }

            // Every play restarts the watch span, but the first-frame work runs only for the first
            // play after each onStartLoading.
            override fun onVideoPlay(i: Int) {
                MLog.i("vod_detail", "开始播放")
                lookCurrentTime = System.currentTimeMillis()
                if (flag) {
                    flag = false

                    val delay = System.currentTimeMillis() - startTime
                    logfirtframe?.text = "First Frame:${delay}ms"

                    // Shows URL path parts 2 and 5, a missing one empty. For example, "/a/b/c/d/e/f"
                    // gives "b e".
                    val path = URL(vodCollectionList[currentPlayingPosition].m3u8_url).path
                    val pathParts = path.split("/")
                    val mp4id: String =  pathParts.getOrElse(2) { "" } + " " + pathParts.getOrElse(5) { "" }
                    logplayerurl?.text = "mp4 url id :$mp4id"


                    // The overlay treats a start under one second as cached. Slower starts show
                    // the preload manager's recorded status for that URL, which may be null.
                    if (delay < 1000) {
                        logcached?.text = "Cached:true";
                    } else {
                        val cachedStatus =  MyVideoPreloadManager.getCacheStatus()[vodCollectionList[currentPlayingPosition].m3u8_url]
                        logcached?.text = "Cached:$cachedStatus";
                    }


                    logplayerstatus?.text = "Player Status: onVideoReady"

                    MLog.d("=============>>>> 播放延时 ${System.currentTimeMillis() - startTime} ${vodCollectionList[currentPlayingPosition].m3u8_url}")
                    //第一帧的时间
                    StatsUtil.reportFirstFrame(
                        this@HomeVodDetailActivity,
                        vod_id,
                        vodCollectionList.get(currentPlayingPosition).id,
                        vodCollectionList.get(currentPlayingPosition).collection_order,
                        System.currentTimeMillis() - startTime,
                        vodCache,
                        2
                    )
                }
            }

            override fun onStartLoading(i: Int) {
                MLog.i("vod_detail", "开始加载")
                startTime = System.currentTimeMillis()
                flag = true
                logplayerstatus?.text = "Player Status: onVideoStartLoading"
            }

            override fun onBuffering(i: Int) {
                MLog.i("vod_detail", "开始缓冲")
                logplayerstatus?.text = "Player Status: onVideoBuffering"
            }
        })

        //选集/点赞等点击监听
        vodDetailAdapter?.setOnVideoDetailClickListener(object :
            SinglePlayerDetailAdapter.OnVideoDetailClickListener {
            // Opens only after details have loaded, because the dialog needs vodDetailBean.
            // Clearing its listeners on dismiss keeps the dialog from holding callbacks after it
            // closes.
            override fun onSelectNumber(bean: VodCollectionBean?, position: Int) {
                if (vodDetailBean != null) {
                    setNumDialog = HomeVodSetNumDialog(
                        this@HomeVodDetailActivity, this@HomeVodDetailActivity,
                        vodDetailBean!!, vodCollectionList, position
                    )
                    setNumDialog?.show()
                    setNumDialog?.setOnDismissListener { dialog: DialogInterface? ->
                        if (setNumDialog?.numberSelectedListener != null) {
                            setNumDialog?.numberSelectedListener = null
                        }
                        if (setNumDialog?.unlockListener != null) {
                            setNumDialog?.unlockListener = null
                        }
                    }
                }
            }

            override fun onCollect(
                bean: VodCollectionBean?,
                position: Int,
                ivCollect: ImageView?,
                tvCollect: TextView?
            ) {
                MLog.i("vod_detail", "点击11")
                // isFastClick returning true drops the tap, so repeated taps do not send several
                // collect requests.
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                AddCollection(ivCollect, tvCollect)
            }

            // The dialog and its listener are created once and reused on later taps.
            override fun onMore(bean: VodCollectionBean?, position: Int) {
                if (moreDialog == null) {
                    moreDialog = HomeVodMoreDialog(this@HomeVodDetailActivity)
                    moreDialog?.moreClickListener = MoreClickListener(this@HomeVodDetailActivity)
                }
                moreDialog?.show()
            }

            // Opens a ContainerActivity that hosts SingleRankFragment by class name, with the tag
            // as its title and topic name and a topic id of 0.
            override fun onSearchKeyword(textTag: String) {
                val intent = Intent(
                    this@HomeVodDetailActivity,
                    ContainerActivity::class.java
                )
                intent.putExtra(
                    "acvitity_title",
                    textTag
                )
                intent.putExtra(
                    "fragment",
                    SingleRankFragment::class.java.canonicalName
                )
                val bundle = Bundle()
                bundle.putString(
                    "topic_name",
                    textTag
                )
                bundle.putInt(
                    "topic_id",
                    0
                )
                intent.putExtra("bundle", bundle)
                startActivity(intent)
            }

            // Forwards the tap to playerManager.switchScreen together with the icon view.
            override fun onSpeed(
                speedType: Int,
                ivScreen: ImageView?
            ) {
                if (playerManager != null) {
                    playerManager?.switchScreen(ivScreen)
                }
            }

            // Acts on the list item at position rather than on the bean passed in, so the
            // activity's copy holds the like state.
            override fun onLike(
                bean: VodCollectionBean?,
                position: Int,
                ivLike: ImageView?,
                tvLike: TextView?
            ) {
                //点赞
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                addLike(
                    vodCollectionList[position],
                    ivLike,
                    tvLike
                )
            }

            // Unlock type 2 goes through the rewarded-ad path in requstGoldUnLock, and the tap is
            // debounced like the like button.
            override fun onGoldUnlock(
                bean: VodCollectionBean?,
                position: Int,
                llPayOrWatch: LinearLayout?,
                tvGoldPrice: TextView?
            ) {
                //金币/广告/立即解锁
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                isCanGoldAndUnLock(2, bean, false)
            }

            // Opens the info screen for this show at the tapped episode index.
            override fun onDetailInfo(
                vodCollectionBean: VodCollectionBean?,
                position: Int
            ) {
                //详情
                HomeVodDetailInfoActivity.start(
                    this@HomeVodDetailActivity,
                    vod_id,
                    position
                )
            }

            override fun onUnlock(
                vodCollectionBean: VodCollectionBean?,
                position: Int,
                llPayOrWatch: LinearLayout?
            ) {
                //点击开通畅看/立即解锁
                isCanGoldAndUnLock(1, vodCollectionBean, false)
            }
        })

        //监听滑动事件
        layoutManagers?.setOnPageChangeListener(object :
            TikTokLayoutManager.OnPageChangeListener {
            override fun onPageSelected(
                position: Int,
                isBottom: Boolean
            ) { // 当滑动到底部时是否已经翻页
                MLog.i(
                    "vod_detail",
                    "进入了onPageSelected:" + currentPlayingPosition + "---" + position
                )
                // A repeated selection of the same page is ignored, so the episode does not
                // restart.
                if (currentPlayingPosition == position) return
                currentPlayingPosition = position
                vodCache = true
                startPlayEnter(currentPlayingPosition)
            }

            // Only the page that is current gets its holder released. Releases of neighbouring
            // pages leave the player alone.
            override fun onPageRelease(position: Int, isNext: Boolean) { // 释放位置
                MLog.i(
                    "vod_detail",
                    "进入了onPageRelease：" + currentPlayingPosition + "---" + position
                )
                if (currentPlayingPosition == position) {
                    vodDetailAdapter?.releaseHolder(position, viewHolder)
                }
            }

            // Posting defers startPlayEnter until after the pending layout, so the first child
            // view and its tag exist when it reads them.
            override fun onInitComplete(firstPageIndex: Int) { // 初始播放第一条视频
                MLog.i("vod_detail", "进入了onInitComplete")
                rvHomeList?.post {
                    startPlayEnter(
                        currentPlayingPosition
                    )
                }
            }

            /**
             * 滚动状态改变时的回调
             *
             * @param state SCROLL_STATE_IDLE -> SCROLL_STATE_DRAGGING -> SCROLL_STATE_SETTLING
             * SCROLL_STATE_IDLE: 空闲状态
             * SCROLL_STATE_DRAGGING:拖动状态
             * SCROLL_STATE_SETTLING:释放后自动滑动状态
             */
            override fun onPageScrollStateChanged(state: Int) {
                MLog.w("vod_detail", "onPageScrollStateChanged: 滚动状态: $state")
            }
        })

        // Keeps the user from swiping past the first locked episode.
        rvHomeList?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> startY = e.y
                    MotionEvent.ACTION_MOVE -> {
                        // A positive first-locked index is needed, so -1 (none) and 0 do not
                        // block. The layout manager decides whether that page counts as locked.
                        if (scrollNoLockPosition > 0 && layoutManagers!!.isLocked(
                                scrollNoLockPosition
                            )
                        ) {
                            // A finger moving up (y falling, for example from 800 to 700 gives
                            // -100) means a swipe toward later episodes. Returning true takes the
                            // event away from the scroll. Downward swipes pass through.
                            if (e.y - startY < 0) {
                                // 向上滑动，且已经到达锁定项，阻止滑动
                                Log.d("Scroll", "已到达第5项，禁止上滑")
                                return true // 阻止事件继续传递
                            }
                        }
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

    }

    /**
     * 支付成功回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: PaySuccessEvent) {
        if (goldBuyDialog != null) {
            if (goldBuyDialog!!.isShowing()) {
                goldBuyDialog?.dismiss()
                goldBuyDialog = null
            }
        }
        if (event.type == 1) {
            isCanGoldAndUnLock(1, vodCollectionList[currentPlayingPosition], false)
        } else if (event.type == 2) {
            isCanGoldAndUnLock(1, vodCollectionList[currentPlayingPosition], true)
        }
    }

    /**
     * Keeps episodes unlocking in order. Episode 0, or any episode whose previous one is unlocked,
     * may proceed. For example, current index 4 with index 3 still locked shows a toast instead.
     * An empty list does nothing.
     */
    fun isCanGoldAndUnLock(
        unlockType: Int,
        bean: VodCollectionBean?,
        isUserGold: Boolean
    ) {
        if (!vodCollectionList.isEmpty()) {
            if (currentPlayingPosition <= 0) {
                requstGoldUnLock(
                    unlockType,
                    bean,
                    isUserGold
                )
            } else {
                if (vodCollectionList[currentPlayingPosition - 1].is_locked == 0) {
                    requstGoldUnLock(
                        unlockType,
                        bean,
                        isUserGold
                    )
                } else {
                    ToastUtils.showLong(resources.getString(R.string.text_home_detail_set_num_is_can_lock))
                }
            }
        }
    }


    /**
     * Type 1 is the VIP or coin unlock and type 2 is the rewarded-ad unlock. Requests sent here
     * report back through unlockLiveData or goldBuyLiveData.
     */
    fun requstGoldUnLock(
        goldType: Int,
        bean: VodCollectionBean?,
        isByCoin: Boolean
    ) {
        //1 开通畅看 2免看广告
        if (goldType == 1) {
            // Reads as (user info present and vip_status 1) or isByCoin.
            if (MineSpUtils.getUserInfo()!=null&&MineSpUtils.getUserInfo()!!.vip_status == 1 || isByCoin) {
                if (!vodCollectionList.isEmpty()) {
                    // Local unlock of the current episode and all later ones. With 10 episodes and
                    // current index 6, indices 6 to 9 unlock, scrollNoLockPosition becomes 9, and
                    // items 6 to 9 are redrawn with the "update_locked" payload.
                    scrollNoLockPosition = vodCollectionList.size - 1
                    for (i in currentPlayingPosition until vodCollectionList.size) {
                        vodCollectionList[i].is_locked = 0
                    }
                    vodDetailAdapter?.notifyItemRangeChanged(
                        currentPlayingPosition,
                        vodCollectionList.size - currentPlayingPosition, "update_locked"
                    )
                    startPlayEnter(currentPlayingPosition)
                }
            } else {
                // Server unlock. bean must be non-null here, and the spinner stays visible until
                // the view model answers.
                loadingProgress?.visibility = View.VISIBLE
                mViewModel.unlockCollection(
                    this,
                    this,
                    goldType,
                    vod_id,
                    bean!!,
                    loadingProgress
                )
            }
        } else if (goldType == 2) {
            // Without an ad config, a load is started and this tap ends. The user has to tap again
            // once the config exists.
            if (MineSpUtils.getAdConfig() == null) {
                FunUtil.loadAdConfig(this)
                return
            }
            //判断今天广告次数是否超过设定次数
            if (AppUtils.todayAdCount >= SPUtils.getInstance()
                    .getInt("collection_ad_num")
            ) {
                return
            }

            //显示广告loading
            loadingProgress?.visibility = View.VISIBLE
            val adConfigBean = MineSpUtils.getAdConfig()
            if (adConfigBean != null) {
                val list = adConfigBean.getAdPositionList()
                // Uses the first configured ad position. An empty list shows no ad.
                if (list != null && list.size > 0) {
                    val adInfo = list[0]
                    Admanager.showRewardAd(
                        this,
                        adInfo,
                        vod_id,
                        vodCollectionList.get(currentPlayingPosition).collection_order,
                        object : Admanager.AdCallBack {
                            override fun onAdShow(info: AdInfo?) {
                                loadingProgress?.visibility = View.GONE
                            }

                            override fun onAdVideoCache() {
                                loadingProgress?.visibility = View.GONE
                            }

                            override fun onAdVideoComplete() {
                            }

                            override fun onReward(reward: String?) {
                            }

                            // A failed ad still sends an unlock request, with type 3 instead of
                            // the ad type.
                            override fun onAdFail(adType: Int, msg: String?) {
                                loadingProgress?.visibility = View.VISIBLE
                                mViewModel.unlockCollection(
                                    this@HomeVodDetailActivity,
                                    this@HomeVodDetailActivity,
                                    3,
                                    vod_id,
                                    bean!!,
                                    loadingProgress
                                )
                            }

                            // Closing the ad requests the unlock with type 2. The result arrives
                            // in unlockLiveData, which redraws and replays.
                            override fun onAdClose() {
                                loadingProgress?.visibility = View.VISIBLE
                                //看完广告领取次数
                                mViewModel.unlockCollection(
                                    this@HomeVodDetailActivity,
                                    this@HomeVodDetailActivity,
                                    goldType,
                                    vod_id,
                                    bean!!,
                                    loadingProgress
                                )
                            }

                            override fun onAdClick() {
                            }
                        })
                }
            }
        }
    }


    /**
     * The back arrow finishes directly and does not show the recommendation dialog used by the
     * system back key.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        // 返回
        val id = view.id
        if (id == R.id.iv_back) {
            finish()
        } else if (id == R.id.btn_retry) {
            loadingProgress?.visibility = View.VISIBLE
            rlError?.visibility = View.GONE
            if (StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
                FunUtil.autoLogin(
                    this
                ) { b: Boolean -> onRetryLogin(b) }
            } else {
                loadVodDetail(false)
            }
        } else if (id == R.id.rl_top_look) {
            if (lookHistoryEntry != null && lookHistoryPosition >= 0) {
                rvHomeList?.scrollToPosition(lookHistoryPosition)
                lookHistoryPosition = -2
                if (handler != null) {
                    rl_top_look?.setVisibility(View.GONE)
                    handler?.removeCallbacksAndMessages(null)
                    handler = null
                }
            }
        }
    }

    /**
     * 重新请求登录接口
     *
     * @param success
     */
    private fun onRetryLogin(success: Boolean) {
        if (success) {
            loadVodDetail(
                false
            )
        } else {
            mViewModel.statusLiveData.value = 2
        }
    }

    fun loadVodDetail(isFirst: Boolean) {
        // When mainTabIndex is 0 or below, initApp runs first and the detail request waits 1.5 s.
        // The handler is cleared after it fires so onDestroy and the banner logic see null.
        if (AppApplication.getMainTabIndex() <= 0) {
            FunUtil.initApp(this)
            handler = Handler()
            handler!!.postDelayed({
                // isFirst decides whether recommendBean goes to the view model. Retries send null.
                if (isFirst) {
                    mViewModel.loadVodDetail(
                        this,
                        this,
                        vod_id,
                        recommendBean
                    )
                } else {
                    mViewModel.loadVodDetail(
                        this,
                        this,
                        vod_id,
                        null
                    )
                }
                handler?.removeCallbacksAndMessages(null)
                handler = null
            }, 1500)
        } else {
            if (isFirst) {
                mViewModel.loadVodDetail(
                    this,
                    this,
                    vod_id,
                    recommendBean
                )
            } else {
                mViewModel.loadVodDetail(
                    this,
                    this,
                    vod_id,
                    null
                )
            }
        }
    }

    /**
     * recommendBean is non-null while the placeholder path is active. It is cleared on a load
     * failure and in the history-launch branch of initDetail.
     */
    private var recommendBean: VodRecommendBean? = null
    private var vodDetailBean: VodItemBean? = null
    private var setNumDialog: HomeVodSetNumDialog? = null
    private var goldBuyDialog: HomeVodGoldBuyDialog? = null
    /**
     * Applies fresh details. The ad limits are stored even when the episode list is empty, then
     * the list is taken over, the start and first-locked indices are found, the adapter is filled,
     * and the pager is positioned.
     */
    fun initDetail(vodDetailBean: VodItemBean) {
        SPUtils.getInstance()
            .put("collection_ad_num", vodDetailBean.collection_ad_num, false)
        AppUtils.todayAdCount = vodDetailBean.today_ad_count
        SPUtils.getInstance()
            .put("ad_unlock_num_new", vodDetailBean.ad_unlock_num, false)
        if (vodDetailBean.vod_collection == null || vodDetailBean.vod_collection
                .isEmpty()
        ) {
            return
        }
        StatsUtil.recordVodInfo(
            vodDetailBean.id,
            vodDetailBean.vod_name,
            vodDetailBean.theme
        )
        vodCollectionList = vodDetailBean.vod_collection

        //获取当前第几集的播放历史记录
        if (lookHistoryEntry != null) {
            // History stores the list index of the episode in collection_order (see
            // insertHistory), so it is used directly as a pager index.
            lookHistoryPosition = lookHistoryEntry!!.collection_order
        }
        // Single pass that finds both the start index and the first locked index, and stops once
        // both are known. With collection_id at index 3, vodLoadNext set and 10 episodes,
        // mainPosition becomes 4. If mainPosition came from the intent, only the lock is searched.
        for (i in vodCollectionList.indices) {
            if (collection_id == vodCollectionList[i].id && mainPosition == -1) {
                mainPosition = i
                if (vodLoadNext && i + 1 < vodCollectionList.size) {
                    mainPosition++
                }
            }
            //获取播放到的集数下标：排序号
            if (vodCollectionList[i].is_locked == 1 && scrollNoLockPosition == -1) {
                scrollNoLockPosition = i
            }
            if (mainPosition != -1 && scrollNoLockPosition != -1) {
                break
            }
        }
        // The placeholder sits at adapter index 0. Its item gets the full info through the
        // "update_info" payload, and the remaining episodes are inserted around it so it ends at
        // mainPosition. For mainPosition 3 of 10, indices 0 to 2 go before it, and 4 to 9 are
        // added starting at index 4.
        if (recommendBean != null) {
            vodDetailAdapter?.updateInfo(vodDetailBean)
            vodDetailAdapter?.notifyItemRangeChanged(0, 1, "update_info")
            if (mainPosition < 0 || mainPosition >= vodCollectionList.size) {
                mainPosition = 0
            }
            MLog.i("vod_detail", "位置为：$mainPosition")
            if (mainPosition == 0) {
                // 获取要处理的子集合并添加到适配器
                vodDetailAdapter?.addAfter(mainPosition + 1,vodCollectionList.slice(mainPosition + 1 until vodCollectionList.size))
            } else {
                // 获取mainPosition前的子集合
                vodDetailAdapter?.addBefore(vodCollectionList.slice(0 until mainPosition))
                vodDetailAdapter?.addAfter(mainPosition + 1,vodCollectionList.slice(mainPosition + 1 until vodCollectionList.size))
            }
            // The pager already shows the placeholder at mainPosition after the inserts, so only
            // the index and the preload need updating.
            currentPlayingPosition = mainPosition
            cacheVideo()
        } else {
            MLog.i("vod_detail", "进入了详情:$mainPosition")
            if (mainPosition < 0 || mainPosition >= vodCollectionList.size) {
                mainPosition = 0
            }
            // Scrolling is switched off before setData fills the adapter with the full list, the
            // start index and the seek target.
            layoutManagers?.isScrollEnabled = false
            vodDetailAdapter?.setData(
                vodCollectionList, vodDetailBean, mainPosition,
                mainLookPosition
            )
        }
        //如果是从历史记录跳转来的
        if (mainLook) {
            if (recommendBean == null) {
                if (mainPosition >= 0 && mainPosition < vodCollectionList.size) {
                    rvHomeList?.scrollToPosition(mainPosition)
                } else {
                    mainPosition = 0
                }
            } else {
                recommendBean = null
            }
            // Shown only when the saved episode differs from the start episode. The title joins
            // the history and episode strings with the saved collection_name.
            if (lookHistoryEntry != null &&
                lookHistoryPosition != mainPosition
            ) {
                tv_top_look_title?.setText(
                    resources.getString(R.string.text_home_detail_histroy_text) + resources.getString(
                        R.string.text_home_detail_ji_ep
                    ) +
                            (if (lookHistoryEntry != null) lookHistoryEntry!!.collection_name else null)
                )
                // Shows the banner after 1.5 s and hides it 5 s later. Each step clears the
                // handler's queue, and the last one releases the handler.
                handler = Handler()
                handler!!.postDelayed({
                    rl_top_look?.setVisibility(View.VISIBLE)
                    handler?.removeCallbacksAndMessages(null)
                    handler?.postDelayed({
                        rl_top_look?.setVisibility(View.GONE)
                        handler?.removeCallbacksAndMessages(null)
                        handler = null
                    }, 5000)
                }, 1500)
            }
            currentPlayingPosition = mainPosition
        } else {
            // 跳到当前播放位置: the episode the intent names, else the one last watched
            if (mainPosition > 0) {
                currentPlayingPosition = mainPosition
            } else if (lookHistoryEntry != null
                && lookHistoryPosition >= 0 && lookHistoryPosition < vodCollectionList.size
            ) {
                currentPlayingPosition = lookHistoryPosition
            }
            // Index 0 is already at the top, so only later positions need a scroll.
            if ((currentPlayingPosition > 0
                        && currentPlayingPosition < vodCollectionList.size)
            ) { //滚动到指定位置
                rvHomeList?.scrollToPosition(currentPlayingPosition)
            }
        }
    }

    /**
     * Applies a bean that came with the intent. It stores the same ad limits as initDetail but
     * skips the history, placeholder and banner logic, and uses the intent's position directly as
     * the start page.
     */
    fun initNoNetDetail(vodDetailBean: VodItemBean) {
        SPUtils.getInstance()
            .put("collection_ad_num", vodDetailBean.collection_ad_num, false)
        AppUtils.todayAdCount = vodDetailBean.today_ad_count
        SPUtils.getInstance()
            .put("ad_unlock_num_new", vodDetailBean.ad_unlock_num, false)
        if (vodDetailBean.vod_collection == null || vodDetailBean.vod_collection
                .isEmpty()
        ) {
            return
        }
        vodCollectionList = vodDetailBean.vod_collection
        // Stops at the first locked episode; with no locked episode, scrollNoLockPosition keeps
        // its value.
        for (i in vodCollectionList.indices) {
            if (vodCollectionList[i].is_locked == 1) {
                scrollNoLockPosition = i
                break
            }
        }
        MLog.i("vod_detail", "进入了详情")
        vodDetailAdapter?.setData(
            vodCollectionList, vodDetailBean, mainPosition,
            mainLookPosition
        )
        currentPlayingPosition = mainPosition
        if ((currentPlayingPosition > 0
                    && currentPlayingPosition < vodCollectionList.size)
        ) { //滚动到指定位置
            rvHomeList?.scrollToPosition(currentPlayingPosition)
        }
    }

    fun getVodDetailBean(): VodItemBean? {
        return vodDetailBean
    }

    fun setVodDetailBean(vodDetailBean: VodItemBean?) {
        this.vodDetailBean = vodDetailBean
    }

    fun getCurrentPlayingPosition(): Int {
        return currentPlayingPosition
    }

    fun setCurrentPlayingPosition(currentPlayingPosition: Int) {
        this.currentPlayingPosition = currentPlayingPosition
    }

    /**
     * Returns the live list, so changes by the caller show up in every path that reads it.
     */
    fun getVodCollectionList(): ArrayList<VodCollectionBean> {
        return vodCollectionList
    }

    /**
     * Replaces only the activity's reference. The adapter keeps the list it was given.
     */
    fun setVodCollectionList(vodCollectionList: ArrayList<VodCollectionBean>) {
        this.vodCollectionList = vodCollectionList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * super is not called. The video pauses, and a recommendation dialog decides whether to stay
     * or leave. Each back press creates a new dialog in the field.
     */
    override fun onBackPressed() {
        playerManager?.pause()
        recommendDialog = HomeVodRecommendDialog(this, this)
        recommendDialog!!.show()
    }


    /**
     * Releases the player, clears adapter and dialog callbacks so nothing keeps a reference to
     * this activity, unregisters the PiP receiver, cancels pending handler work, and finally
     * unregisters from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        MLog.i("vod_detail", "进入onDestroy")
        //断开连接
        if (null != playerManager) {
            playerManager!!.release()
            playerManager!!.playerView = null
            playerManager!!.listener = null
            playerManager = null
        }
        if (null != vodDetailAdapter) {
            // Clears the adapter's cache collection before dropping the reference.
            vodDetailAdapter?.mp4Cache?.clear()
            vodDetailAdapter?.mp4Cache = null
            vodDetailAdapter?.listener = null
            vodDetailAdapter = null
        }
        if (setNumDialog != null) {
            setNumDialog?.numberSelectedListener = null
            setNumDialog?.unlockListener = null
            setNumDialog?.dismiss()
            setNumDialog = null
        }
        if (moreDialog != null) {
            if (moreDialog?.popupDialog != null) {
                moreDialog?.popupDialog = null
            }
            moreDialog = null
        }
        if (feedbackPop != null) {
            feedbackPop?.setDismissListener(null)
            feedbackPop = null
        }
        if (isOpenPipDialog != null) {
            if (isOpenPipDialog!!.isShowing) {
                isOpenPipDialog!!.dismiss()
            }
            isOpenPipDialog = null
        }
        if (pipBuilder != null) {
            pipBuilder = null
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
            mReceiver = null
        }
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        fbTaglist = emptyList()
        if (goldBuyDialog != null) {
            if (goldBuyDialog?.payListener != null) {
                goldBuyDialog?.payListener = null
            }
            if (goldBuyDialog?.dismissListener != null) {
                goldBuyDialog?.dismissListener = null
            }
            goldBuyDialog = null
        }
        // The recommendation dialog's player is released whenever the dialog exists: Leave, Back
        // and Play dismiss it before they finish this screen.
        if (recommendDialog != null) {
            recommendDialog?.dismiss()
            recommendDialog?.playerManager?.release()
            recommendDialog?.playerManager!!.player = null
            recommendDialog?.playerManager = null
            recommendDialog = null
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        MLog.i("vod_detail", "进入onPause")
        // Skipped in picture-in-picture (pipState 1) so the small window keeps playing. It is also
        // skipped while the recommendation dialog is showing, since onBackPressed already paused
        // the main video. Otherwise the video pauses and progress is saved.
        if (mViewModel.pipState.get() != 1) {
            if (recommendDialog == null || !recommendDialog!!.isShowing()) {
                if (playerManager != null) {
                    playerManager!!.pause()
                }
                //保存播放进度
                insertHistory()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MLog.i("vod_detail", "进入onResume")
        // Resumes only under the same conditions onPause uses to pause, so a dialog or PiP session
        // is not disturbed.
        if (mViewModel.pipState.get() != 1) {
            //推荐弹窗时页面播放不处理
            if (recommendDialog == null || !recommendDialog!!.isShowing()) {
                if (playerManager != null) {
                    playerManager!!.resume()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        //上报观看时长
        MLog.i("vod_detail", "进入onStop")
        // In picture-in-picture onPause does not pause, so the running span is counted here.
        if (lookCurrentTime > 0) {
            lookContentTime += System.currentTimeMillis() - lookCurrentTime
            lookCurrentTime = System.currentTimeMillis()
        }
        // Reports only when more than 3 s were watched. Milliseconds become whole seconds by
        // integer division, so 7,400 ms reports 7. After a report, both counters restart.
        if (playerManager != null && vodDetailBean != null && !vodCollectionList
                .isEmpty() && (lookContentTime > 3000)
        ) {
            StatsUtil.recordWatchTime(
                this, vod_id,
                collection_id,
                vodCollectionList.get(currentPlayingPosition).collection_order,
                (playerManager!!.getCurrentPosition() / 1000).toInt(),
                (lookContentTime / 1000).toInt(),
                (playerManager!!.getDuration() / 1000).toInt()
            )
            lookContentTime = 0L
            lookCurrentTime = 0L
        }
    }

    /**
     * Fires when the user leaves through home or recents. It enters PiP only when the
     * "is_open_pip" setting is on, a started player is playing, the platform is API 26 or later,
     * and AppOps allows PiP for this app.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        MLog.i("vod_detail", "onUserLeaveHint")
        //是否打开了画中画
        val isOpenPipSetting = SPUtils.getInstance().getBoolean("is_open_pip")
        if (isOpenPipSetting) {
            if (playerManager == null || playerManager!!.playerView == null || !playerManager!!.hasStarted)
                return
            if (playerManager!!.isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appOpsManager = getSystemService(APP_OPS_SERVICE) as AppOpsManager
                val mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    applicationInfo.uid, packageName
                )
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    // The params are built once, from the video container's size. A 1080×1920
                    // container gives a 1080:1920 (9:16) aspect ratio.
                    if (pipBuilder == null) {
                        val sourceRectHint = Rect(0, 0, 0, 0)
                        val builder = PictureInPictureParams.Builder()
                        val width = playerManager!!.playerView
                            .videoContainer.getWidth()
                        val height = playerManager!!.playerView
                            .videoContainer.getHeight()
                        pipBuilder = builder.setAspectRatio(Rational(width, height)).setSourceRectHint(
                            sourceRectHint
                        )
                    }
                    // On success, pipState becomes 1 so onPause and onResume leave playback alone,
                    // and every open dialog or popup is closed because it would not fit the small
                    // window.
                    if (enterPictureInPictureMode(pipBuilder!!.build())) {
                        MLog.log(Log.DEBUG, "vod_detail", "进入画中画")
                        mViewModel.pipState.set(1)
                        if (feedbackPop != null) {
                            if (feedbackPop!!.isShowing()) {
                                feedbackPop!!.dismiss()
                            }
                        }
                        if (moreDialog != null && moreDialog!!.isShowing()) {
                            moreDialog!!.dismiss()
                        }
                        if (setNumDialog != null && setNumDialog!!.isShowing()) {
                            setNumDialog!!.dismiss()
                        }
                        if (moreDialog != null && moreDialog!!.popupDialog?.isShowing == true) {
                            moreDialog!!.popupDialog?.dismiss()
                        }
                        playerManager!!.enterPip()
                        ivBack?.visibility = View.GONE
                    } else {
                        MLog.log(Log.DEBUG, "vod_detail", "进入22画中画")
                    }
                }
            }
        }
    }

    /**
     * Broadcast action and control types for the PiP buttons. The middle button's type names the
     * current state: PLAY is sent from the pause icon and pauses on receipt, PAUSE does the
     * opposite. LAST and NEXT seek 10 s back or forward.
     */
    private val ACTION_MEDIA_CONTROL: String = "media_control"
    private val EXTRA_CONTROL_TYPE: String = "control_type"
    private val CONTROL_TYPE_PLAY: Int = 1
    private val CONTROL_TYPE_PAUSE: Int = 2
    private val CONTROL_TYPE_LAST: Int = 3
    private val CONTROL_TYPE_NEXT: Int = 4

    // Request code for media controls
    private val REQUEST_TYPE_PLAY: Int = 1
    private val REQUEST_TYPE_PAUSE: Int = 2
    private val REQUEST_TYPE_LAST: Int = 3
    private val REQUEST_TYPE_NEXT: Int = 4


    /**
     * Registered when PiP starts and unregistered when it ends or in onDestroy.
     */
    private var mReceiver: BroadcastReceiver? = null

    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        MLog.i("vod_detail", "onPictureInPictureModeChanged：$isInPictureInPictureMode")
        // On entry, the middle button matches the player state: a pause icon while playing,
        // otherwise a play icon.
        if (isInPictureInPictureMode) {
            if (playerManager != null) {
                if (playerManager!!.isPlaying()) {
                    updatePictureInPictureActions(
                        R.drawable.ic_vod_pause_24dp,
                        "",
                        CONTROL_TYPE_PLAY,
                        REQUEST_TYPE_PLAY
                    )
                } else {
                    updatePictureInPictureActions(
                        R.drawable.ic_vod_play_arrow_24dp,
                        "",
                        CONTROL_TYPE_PAUSE,
                        REQUEST_TYPE_PAUSE
                    )
                }
            } else {
                updatePictureInPictureActions(
                    R.drawable.ic_vod_play_arrow_24dp,
                    "",
                    CONTROL_TYPE_PAUSE,
                    REQUEST_TYPE_PAUSE
                )
            }

            // Turns PiP button broadcasts into player calls. After play or pause it swaps the
            // middle button for the opposite one. Exceptions from the player are caught and
            // printed.
            mReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    MLog.i("vod_detail", "进入了")
                    if (ACTION_MEDIA_CONTROL != intent.action) {
                        return
                    }

                    val controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0)

                    try {
                        when (controlType) {
                            CONTROL_TYPE_PLAY -> {
                                MLog.log(Log.DEBUG, "vod_detail", "CONTROL_TYPE_PLAY");
                                if (playerManager != null) {
                                    playerManager?.pause()
                                }

                                updatePictureInPictureActions(
                                    R.drawable.ic_vod_play_arrow_24dp,
                                    "",
                                    CONTROL_TYPE_PAUSE,
                                    REQUEST_TYPE_PAUSE
                                )
                            }

                            CONTROL_TYPE_PAUSE -> {
                                MLog.log(Log.DEBUG, "vod_detail", "CONTROL_TYPE_PAUSE");

                                if (playerManager != null) {
                                    playerManager?.resume()
                                }

                                updatePictureInPictureActions(
                                    R.drawable.ic_vod_pause_24dp,
                                    "",
                                    CONTROL_TYPE_PLAY,
                                    REQUEST_TYPE_PLAY
                                )
                            }

                            CONTROL_TYPE_LAST -> {
                                MLog.log(Log.DEBUG, "vod_detail", "CONTROL_TYPE_LAST");

                                if (playerManager != null) {
                                    // Back 10 s, clamped at 0. Position 25,000 seeks to 15,000,
                                    // and 7,000 seeks to 0.
                                    if (playerManager!!.getCurrentPosition() - (10 * 1000) > 0) {
                                        playerManager!!.playerView.seekTo(playerManager!!.getCurrentPosition() - (10 * 1000))
                                    } else {
                                        playerManager!!.playerView.seekTo(0)
                                    }
                                }
                            }

                            CONTROL_TYPE_NEXT -> {
                                MLog.log(Log.DEBUG, "vod_detail", "CONTROL_TYPE_NEXT");

                                if (playerManager != null) {
                                    // Forward 10 s, clamped at the duration. Position 95,000 of
                                    // 100,000 seeks to 100,000.
                                    if (playerManager!!.getCurrentPosition() + (10 * 1000) <= playerManager!!.getDuration()) {
                                        playerManager!!.playerView.seekTo(playerManager!!.getCurrentPosition() + (10 * 1000))
                                    } else {
                                        playerManager!!.playerView.seekTo(playerManager!!.getDuration())
                                    }
                                }
                            }

                            else -> {}
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MLog.log(Log.DEBUG, "vod_detail", "开始注册")
                registerReceiver(
                    mReceiver,
                    IntentFilter(ACTION_MEDIA_CONTROL),
                    RECEIVER_NOT_EXPORTED
                )
            } else {
                registerReceiver(mReceiver, IntentFilter(ACTION_MEDIA_CONTROL))
            }
        } else {
            // Exited Picture in Picture mode.
            mViewModel.pipState.set(2)
            if (mReceiver != null) {
                unregisterReceiver(mReceiver)
                mReceiver = null
            }
            //没有进入画中画模式，且页面处于后台,则释放数据
            if (lifecycle.currentState == Lifecycle.State.CREATED) {
                insertHistory()
                MLog.log(Log.DEBUG, "vod_detail", "退出X")
                finish()
            } else if (lifecycle.currentState == Lifecycle.State.STARTED) {
                MLog.log(Log.DEBUG, "vod_detail", "退出")
                ivBack?.visibility = View.VISIBLE
                if (playerManager != null) {
                    playerManager!!.stop()
                }
            }
        }
    }

    //收藏
    fun AddCollection(
        ivCollect: ImageView?,
        tvCollect: TextView?
    ) {
        if (vodDetailBean != null) {
            if (vodDetailBean!!.is_collect == 1) {
                ivCollect?.setImageResource(R.drawable.ic_home_collect)
                if (tvCollect != null) {
                    tvCollect.setText(FunUtil.formatCount(vodDetailBean!!.collect_count - 1))
                }
                mViewModel.removeVodCollect(this, this, vodDetailBean!!, ivCollect, tvCollect)
            } else {
                ivCollect?.setImageResource(R.drawable.ic_home_collect_selector)
                if (tvCollect != null) {
                    tvCollect.setText(FunUtil.formatCount(vodDetailBean!!.collect_count + 1))
                }
                mViewModel.addVodCollect(this, this, vodDetailBean!!, ivCollect, tvCollect)
            }
        }
    }

    /**
     * Same pattern for an episode like. The count changes first, the icon swaps when the animation
     * ends, and a RefreshLikeEvent goes out with 1 for like or 2 for unlike plus the episode id.
     * ivLike must be non-null.
     */
    fun addLike(
        bean: VodCollectionBean?,
        ivLike: ImageView?,
        tvLike: TextView?
    ) {
        if (vodDetailBean != null) {
            if (bean != null && bean.is_like == 1) {
                if (tvLike != null) {
                    tvLike.setText(FunUtil.formatCount(bean.like_count - 1))
                }
                LikeAnimationUtils.playLikeAnimation(ivLike!!, false) {
                    ivLike.setImageResource(R.drawable.ic_home_like)
                }
                EventBus.getDefault().post(RefreshLikeEvent(2, bean.id))
                mViewModel.removeVodLike(this, this, bean, ivLike, tvLike)
            } else {
                if (tvLike != null) {
                    tvLike.setText(FunUtil.formatCount(bean!!.like_count + 1))
                }
                LikeAnimationUtils.playLikeAnimation(ivLike!!, true) {
                    ivLike.setImageResource(R.drawable.ic_home_like_selector)
                }
                EventBus.getDefault().post(RefreshLikeEvent(1, bean!!.id))
                mViewModel.addVodLike(this, this, vod_id, bean, ivLike, tvLike)
            }
        }
    }

    /**
     * Single entry point for a page becoming current. With one full-screen page per item, the
     * first child is the visible page. A child without a tag is not bound yet, so nothing happens.
     */
    private fun startPlayEnter(position: Int) {
        MLog.i("vod_detail", "进入:$position")
        // 当前可见条目的 ViewHolder
        if (rvHomeList?.getChildAt(0)?.tag == null) {
            return
        }
        val holder = rvHomeList?.getChildAt(0)?.tag as SinglePlayerDetailAdapter.VideoViewHolder
        viewHolder = holder
        if (!isFirstEnterPlay) {
            isFirstEnterPlay = true
            // A history launch seeks to the passed position once. Otherwise the first play seeks
            // to the saved look_position, but only when the history episode is this page.
            if (mainLook && mainLookPosition > 0) {
                vodDetailAdapter?.prepareFirstHolder(holder)
                playerManager?.seekTo(mainLookPosition)
                mainLookPosition = 0
            } else {
                vodDetailAdapter?.prepareFirstHolder(holder)
                if (lookHistoryEntry != null && lookHistoryPosition == position) {
                    playerManager?.seekTo(lookHistoryEntry!!.look_position)
                }
            }
        } else {
            // Consumes the -2 set by the banner tap, so the jump from the banner resumes at the
            // saved time.
            if (lookHistoryPosition == -2 && lookHistoryEntry != null) {
                lookHistoryPosition = -1
                playerManager?.seekTo(lookHistoryEntry!!.look_position)
            }
            if (mViewModel.pipState.get() != 1) {
                vodDetailAdapter?.prepareHolder(viewHolder)
            } else {
                vodDetailAdapter?.prepareHolderInPip(viewHolder)
            }
        }
        // collection_id follows the current episode, so history and watch-time reports use it.
        currentPlayingPosition = position
        collection_id = vodCollectionList[position].id
        // A locked page unlocks automatically when AppUtils.isAutoUnlock and the "auto_play"
        // preference (default true) both hold; otherwise the lock view shows. Either way nothing
        // plays or preloads here.
        if (vodCollectionList[position].is_locked == 1) {
            if (AppUtils.isAutoUnlock() && SPUtils.getInstance().getBoolean("auto_play", true)) {
                isCanGoldAndUnLock(1, vodCollectionList[position], false)
            } else {
                vodDetailAdapter?.showLockView(viewHolder)
            }
            return
        }
        startPlay(vodCollectionList[currentPlayingPosition])
        cacheVideo()
        // Episode info is fetched once per episode, and the result lands in collectionLiveData.
        if (!vodCollectionList[currentPlayingPosition].is_item_load) {
            mViewModel.loadCollectionInfo(this, this, vod_id, collection_id, currentPlayingPosition)
        }
    }

    /**
     * Writes the bean back into its slot and asks the adapter to play that position in the bound
     * holder, along with collectStatus.
     */
    private fun startPlay(bean: VodCollectionBean) {
        vodCollectionList[currentPlayingPosition] = bean
        vodDetailAdapter?.playCollection(mViewModel.collectStatus, vodDetailBean, currentPlayingPosition, viewHolder)
    }

    //预加载后面三集
    fun cacheVideo() {
        // urls joins up to the next three episodes' URLs with commas. At current index 7 of 9 only
        // index 8 is added. list holds only the URLs not yet shown in the overlay.
        var urls = ""
        val list = ArrayList<String>()
        if (vodCollectionList.isNotEmpty()) {
            if (currentPlayingPosition + 1 < vodCollectionList.size) {
                urls = urls + vodCollectionList[currentPlayingPosition + 1].m3u8_url + ","
                if (!tmpMp4Url.contains(vodCollectionList[currentPlayingPosition + 1].m3u8_url)) {
                    list.add(vodCollectionList[currentPlayingPosition + 1].m3u8_url)
                    tmpMp4Url.add(vodCollectionList[currentPlayingPosition + 1].m3u8_url)
                }
            }
            if (currentPlayingPosition + 2 < vodCollectionList.size) {
                urls = urls + vodCollectionList[currentPlayingPosition + 2].m3u8_url + ","
                if (!tmpMp4Url.contains(vodCollectionList[currentPlayingPosition + 2].m3u8_url)) {
                    list.add(vodCollectionList[currentPlayingPosition + 2].m3u8_url)
                    tmpMp4Url.add(vodCollectionList[currentPlayingPosition + 2].m3u8_url)
                }
            }
            if (currentPlayingPosition + 3 < vodCollectionList.size) {
                urls = urls + vodCollectionList[currentPlayingPosition + 3].m3u8_url + ","
                if (!tmpMp4Url.contains(vodCollectionList[currentPlayingPosition + 3].m3u8_url)) {
                    list.add(vodCollectionList[currentPlayingPosition + 3].m3u8_url)
                    tmpMp4Url.add(vodCollectionList[currentPlayingPosition + 3].m3u8_url)
                }
            }
        }
        urls = StringTrimmer.trim(urls)
        MLog.i("vod_detail", "链接为：$urls")
        if (!StringUtils.isEmpty(urls)) {
            // When neither the "p2p_enable" preference equals "1" nor the is_user_p2p resource is
            // set, the preload manager is used, after the overlay is updated on a posted task.
            // Otherwise P2PLoadUtil gets the URLs.
            if (SPUtils.getInstance().getString("p2p_enable") != "1"
                && !resources.getBoolean(R.bool.is_user_p2p)
            ) {
                post {
                    if (list.size > 0) {
                        if (myLogAdapter?.itemCount == 0) {
                            myLogAdapter?.setNewData(list)
                        } else {
                            myLogAdapter?.addData(list)
                        }
                        myLogAdapter?.notifyDataSetChanged()
                        MLog.d("=============>>>> myLogAdapter?.itemCount  ${myLogAdapter?.itemCount}")
                    }
                    MyVideoPreloadManager.getInstance(AppApplication.getInstance())
                        .startPreload(urls, 1048576L)
                }
            } else {
                P2PLoadUtil.preload(urls)
            }
        }
    }

    /**
     * Rebuilds the three PiP buttons: rewind, the given middle control, and forward. They are
     * applied through setPictureInPictureParams, so the window shows the new set at once.
     */
    private fun updatePictureInPictureActions(
        @DrawableRes iconId: Int, title: String,
        controlType: Int, requestCode: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val actions = ArrayList<RemoteAction>()

            // From API 31, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
            // there.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            val rewindIntent = PendingIntent.getBroadcast(
                this, REQUEST_TYPE_NEXT, Intent(ACTION_MEDIA_CONTROL)
                    .putExtra(EXTRA_CONTROL_TYPE, CONTROL_TYPE_LAST),
                flags
            )

            val rewindIcon: Icon =
                Icon.createWithResource(this, R.drawable.ic_vod_fast_rewind_64dp)

            val rewindAction = RemoteAction(rewindIcon, "", "", rewindIntent)
            actions.add(rewindAction)


            val pIntent = PendingIntent.getBroadcast(
                this,
                requestCode,
                Intent(ACTION_MEDIA_CONTROL)
                    .putExtra(EXTRA_CONTROL_TYPE, controlType),
                flags
            )
            val icon: Icon = Icon.createWithResource(this, iconId)
            val pip = RemoteAction(icon, title, title, pIntent)
            actions.add(pip)

            val forwardIntent = PendingIntent.getBroadcast(
                this@HomeVodDetailActivity, REQUEST_TYPE_LAST, Intent(ACTION_MEDIA_CONTROL)
                    .putExtra(EXTRA_CONTROL_TYPE, CONTROL_TYPE_NEXT),
                flags
            )

            val forwardIcon: Icon =
                Icon.createWithResource(this, R.drawable.ic_vod_fast_forward_64dp)

            val forwardAction = RemoteAction(forwardIcon, "", "", forwardIntent)
            actions.add(forwardAction)

            // pipBuilder must already exist here. It is created only in onUserLeaveHint, before
            // it enters picture-in-picture.
            pipBuilder!!.setActions(actions)
            setPictureInPictureParams(pipBuilder!!.build());
        }
    }

    /**
     * Opens another show. start finishes any running instance of this class before launching the
     * new one, and finish closes this one as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: VodInfoRecommendSkipEvent) { //正常播放
        start(
            this,
            event.vodId
        )
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: VodSelectSpeedEvent) {
        playerManager?.setSpeed(event.speed)
    }

    /**
     * Explains that PiP is off and offers the system PiP settings for this app. The dialog closes
     * only through its buttons.
     */
    fun showIsOpenPipDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_is_open_pip, null)
        val tv_sure: TextView = view.findViewById(R.id.tv_sure)
        val tv_cancel: TextView = view.findViewById(R.id.tv_cancel)
        isOpenPipDialog = SimpleDialogUtil.createDialog(this, view, false);
        isOpenPipDialog!!.setCanceledOnTouchOutside(false)
        isOpenPipDialog!!.setCancelable(false)
        isOpenPipDialog!!.show()
        tv_sure.setOnClickListener {
            if (isOpenPipDialog != null) {
                isOpenPipDialog!!.dismiss()
            }
            // The settings screen may not exist on every device, so a failed start is caught and
            // printed.
            try {
                val intent =
                    Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:$packageName"))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        tv_cancel.setOnClickListener(View.OnClickListener { v: View? ->
          isOpenPipDialog?.dismiss()
        })
    }

    //保存观看历史
    fun insertHistory() {

        if (playerManager != null
            && vodDetailBean != null
            && !vodCollectionList.isEmpty()
            && playerManager!!.hasStarted
        ) {
            val entry = LookHistoryEntry()
            entry.id = vodDetailBean!!.id
            entry.vod_name = vodDetailBean!!.vod_name
            entry.theme = vodDetailBean!!.theme
            entry.vod_pic = vodDetailBean!!.vod_pic
            entry.icon_type = vodDetailBean!!.icon_type
            entry.vod_isend = vodDetailBean!!.vod_isend
            entry.vod_total = vodDetailBean!!.vod_total
            entry.vod_serial = vodDetailBean!!.vod_serial
            entry.duration = playerManager!!.getDuration()
            entry.look_position = playerManager!!.getCurrentPosition()
            entry.collection_id = collection_id
            entry.collection_name =
                vodCollectionList[currentPlayingPosition].collection_order.toString()
            entry.collection_order = currentPlayingPosition
            entry.is_local = vodDetailBean!!.is_local
            entry.view_count = vodDetailBean!!.view_count
            entry.update_time = System.currentTimeMillis()
            LookHistoryDao.getInstance().insertHistory(entry)
            EventBus.getDefault()
                .post(RefreshHistoryEvent(0))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshCollectionEvent) {
         // Ignored while this activity is ActivityManager's current activity, since the tap in
         // AddCollection already updated the views. Other instances copy the state into
         // vodDetailBean and the bound holder.
         if (ActivityManager.getInstance().currentActivity == this){
            return
        }
        MLog.i("vod_detail", "接收:")
        if (event.vodId == vod_id
        ) {
            mViewModel.collectStatus.set(true)
             if (event.status == 1) {
                vodDetailBean?.is_collect = 1
                vodDetailBean?.collect_count = vodDetailBean!!.collect_count + 1
                if (viewHolder != null) {
                    vodDetailAdapter?.updateCollect(1, viewHolder, vodDetailBean)
                }
            } else {
                 vodDetailBean?.is_collect = 0
                 vodDetailBean?.collect_count = vodDetailBean!!.collect_count - 1
                if (viewHolder != null) {
                    vodDetailAdapter?.updateCollect(2, viewHolder, vodDetailBean)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: VodInfoSelectPlayEvent) {
        // Selecting the page already playing would restart nothing, so only a different index
        // moves the pager.
        if (currentPlayingPosition != event.position) {
            layoutManagers?.selectPage(event.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: HomeVodDetailAdDownEndEvent) {
        if (vodDetailBean != null) {
            // Sets the ad count equal to the limit, so requstGoldUnLock's daily-limit check ends
            // later ad unlocks. The bound holder is then refreshed.
            AppUtils.todayAdCount =
                vodDetailBean!!.collection_ad_num
        }
        if (vodDetailAdapter != null) {
            vodDetailAdapter?.refreshHolder(viewHolder)
        }
    }

    /**
     * Debug list of preload URLs. Each row shows two path parts of the URL and that URL's cache
     * status from the preload manager.
     */
    class MyLogAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.it_log_word,null) {

        override fun convert(helper: BaseViewHolder, mp4Url: String) {
            val logWords = helper.getView<TextView>(R.id.log_words)
            // Same path rule as the first-frame overlay: parts 2 and 5 shown, a missing one empty.
            val pathParts = URL(mp4Url).path.split("/")
            val mp4id: String = pathParts.getOrElse(2) { "" } + " " + pathParts.getOrElse(5) { "" }
            showLogWords(logWords!!, mp4Url, mp4id);
        }

        /**
         * Polls every 500 ms until the status is "ok". A null status writes nothing and stops
         * polling.
         */
        fun showLogWords(logWords: TextView, mp4Url: String, vodid: String) {
            val cachedStatus =  MyVideoPreloadManager.getCacheStatus()[mp4Url];
            if (null != cachedStatus) {
                if (cachedStatus == "ok") {
                    logWords.text = "$vodid cache status:$cachedStatus"
                } else {
                    logWords.text = "$vodid cache status:$cachedStatus"
                    logWords.postDelayed({
                        showLogWords(
                            logWords,
                            mp4Url,
                            vodid
                        )
                    }, 500)
                }
            }
        }
    }

}
