/*
 * Runs the home feed, a vertical RecyclerView paged one video at a time, with every page played
 * through a single SinglePlayerManager. initView creates the handler and calls initMyData.
 * initMyData builds the player, layout manager and adapter, starts the first load after the token
 * or autoLogin check, and wires the click, paging, scroll and player callbacks. The recommendList
 * observer passes new items to the adapter and their play URLs to P2P or the preload manager.
 * Player callbacks keep watch-time fields and post stats through the handler; EventBus events
 * patch counts on the playing item.
 */
package com.jalrilio.duanju.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.app.vm.BaseVmFragment
import com.jalrilio.duanju.manager.ActivityManager
import com.jalrilio.duanju.other.ButtonClickUtils
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.HighlightUtil
import com.jalrilio.duanju.other.HomeSearchEvent
import com.jalrilio.duanju.other.MLog
import com.jalrilio.duanju.other.MyVideoPreloadManager
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.other.RefreshLikeEvent
import com.jalrilio.duanju.other.StatsUtil
import com.jalrilio.duanju.ui.activity.ContainerActivity
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.fragment.SingleRankFragment
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerVideoAdapter
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailInfoActivity
import com.jalrilio.duanju.ui.home.dialog.HomeMoreDialog
import com.jalrilio.duanju.ui.home.util.LikeAnimationUtils
import com.jalrilio.duanju.ui.home.util.P2PLoadUtil
import com.jalrilio.duanju.ui.home.view.SinglePlayerManager
import com.jalrilio.duanju.ui.viewmodel.HomeViewModel
import java.net.URL
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.exo.player.mini.viewpagerlayoutmanager.OnViewPagerListener
import xyz.exo.player.mini.viewpagerlayoutmanager.ViewPagerLayoutManager

/**
 * The fragment itself is the View.OnClickListener for the retry button and the search icon.
 */
class HomeFragment : BaseVmFragment<HomeActivity, HomeViewModel>(), View.OnClickListener {
    /**
     * True from onResume until onPause. onVideoPlay reads it to decide whether a play may
     * continue.
     */
    var mResume : Boolean = false;
    /**
     * Created in initView and set to null in onDestroy, so every hander?.post after destroy is
     * skipped.
     */
    private  var hander:Handler?=null
    /**
     * Holder of the page that startPlay last handed to playVideo. onPageRelease releases it, and
     * the EventBus handlers update counts through it.
     */
    private var viewHolder: SinglePlayerVideoAdapter.VideoViewHolder? = null
    /**
     * Adapter position of the page that should be playing. onInitComplete, onPageSelected and
     * onVideoPlay set it, and the observer reads it to decide where preloading starts.
     */
    var currentPlayingPosition = 0
    /**
     * Set only by onVideoPlay, from System.currentTimeMillis(). onVideoStartLoading, onVideoError
     * and the posted kind 2 reports set it back to 0.
     */
    private var lookCurrentTime: Long = 0
    /**
     * Grows in onVideoPause and onVideoError, which add the time since lookCurrentTime. The
     * reports read it, and onVideoStartLoading sets it back to 0.
     */
    private var lookContentTime: Long = 0
    /**
     * Each lazy view is looked up on first read, and that result is kept even if it is null. None
     * of these may be read before the layout is inflated.
     */
    private val rvHomeList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rv_home_list) }
    private val ivHomeSearch: ImageView? by lazy { findViewById<ImageView>(R.id.iv_home_search) }
    private val loadingProgress: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.loadingProgress) }
    private val rlError: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rlError) }
    private val btn_retry: Button? by lazy { findViewById<Button>(R.id.btn_retry) }
    /**
     * The RecyclerView child that startPlay last read its holder from.
     */
    var itemView:View?=null

    companion object {

        fun create(
        ): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Set to null in onDestroy after its cacheMap and listener are cleared.
     */
    private var videoAdapter: SinglePlayerVideoAdapter? = null
    /**
     * Created in initMyData. setupPlayerListener and onDetailClick use it with !!, so both depend
     * on initMyData having run. onDestroy releases it and sets it to null.
     */
    private var playerManager: SinglePlayerManager? = null
    /**
     * Passed to the adapter's constructor. The stats reports, error reports and EventBus handlers
     * index it by adapter position.
     */
    private var videoItems: ArrayList<VodRecommendBean> = arrayListOf()
    /**
     * Created on the first More click and shown again on later clicks. onDestroy dismisses it if
     * it is showing and drops it.
     */
    private var moreDialog: HomeMoreDialog? = null
    /**
     * Both values are written by handlePreload on each idle scroll.
     */
    var lastVisiblePosition = 0
    var totalItemCount = 0
    /**
     * Assigned in initMyData before the scroll listener is added. handlePreload reads it, and an
     * earlier read would throw UninitializedPropertyAccessException.
     */
    private lateinit var layoutManagers: ViewPagerLayoutManager
    /**
     * Only the retry button and the search icon are given this listener, both in initView.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_retry -> {
                // A tap that ButtonClickUtils.isFastClick marks as too soon after the previous one
                // does nothing.
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                // The spinner replaces the error view before any request, so a second failure can
                // show the error view again.
                loadingProgress?.visibility = View.VISIBLE
                rlError?.visibility = View.GONE
                // Same path as the first load: with StringUtils.isEmpty(token) false the list loads
                // directly. Otherwise autoLogin must succeed first, and a failed login shows the
                // error view again.
                if(!StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
                    loadRecommendList()
                }else {
                    FunUtil.autoLogin(requireActivity() as HomeActivity){
                        if(it){
                            loadRecommendList()
                        }else {
                            loadingProgress?.visibility = View.GONE
                            rlError?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            R.id.iv_home_search -> {
                // Search is only announced as HomeSearchEvent(0) on EventBus; this class has no
                // subscriber for it.
                EventBus.getDefault().post(HomeSearchEvent(0))
            }
        }
    }
    fun loadRecommendList(){
        // When mainTabIndex is 0 or less, initApp runs first and the first recommend load waits
        // 1500 ms. Otherwise the list loads at once.
        if(AppApplication.getMainTabIndex()<=0) {
            FunUtil.initApp(requireActivity() as HomeActivity)
            hander?.postDelayed({
                // The first argument is true here and false for the scroll-triggered load in
                // handlePreload.
                getMViewModel().loadRecommendList(
                    true,
                    requireActivity() as HomeActivity,
                    viewLifecycleOwner
                )
            }, 1500)
        }else {
            getMViewModel().loadRecommendList(
                true,
                requireActivity() as HomeActivity,
                viewLifecycleOwner
            )
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.home_fragment
    }

    /**
     * The log panel, its adapter and the click listeners are set up first. initMyData then loads
     * data and wires the callbacks.
     */
    override fun initView() {
        // The debug log panel starts hidden; its views are still filled in by the player callbacks
        // and the observer.
        layoutlog?.visibility = View.GONE

        logRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The adapter keeps this fragment so it can read keyword each time a row is bound.
        logAdapter = LogAdapter(this)
        logAdapter?.bindToRecyclerView(logRecyclerView);
        btn_retry?.setOnClickListener(this);
        ivHomeSearch?.setOnClickListener(this)
        // The handler must exist before initMyData runs, because loadRecommendList posts its delayed
        // load through it and a null handler would silently drop that load.
        hander= Handler()
        initMyData()
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    /**
     * Empty, because the first load starts from initView through initMyData.
     */
    override fun initData() {

    }

    /**
     * Called only when scrolling settles. With 10 items, last visible index 6 gives 6 >= 10-4, so
     * the next page is requested while 3 items remain below.
     */
    private fun handlePreload() {  // 处理上拉事件
        // 处理预加载逻辑
        lastVisiblePosition = layoutManagers.findLastVisibleItemPosition()
        totalItemCount = layoutManagers.itemCount
        if (lastVisiblePosition >= (totalItemCount-4)) {
            // 达到可预加载的位置
            if(getMViewModel().isLoadingMore.get() == true){
                return
            }
            // The flag is set before the request goes out, so idle events during loading hit the
            // return above.
            getMViewModel().isLoadingMore.set(true)
            getMViewModel().loadRecommendList(false,requireActivity() as HomeActivity,viewLifecycleOwner)
        }
    }
    private fun initMyData(){
        // Guarded because initMyData can run again on a reused fragment. A second register call
        // would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //创建播放管理器
        playerManager = SinglePlayerManager(requireActivity(), requireActivity())
        layoutManagers = ViewPagerLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvHomeList?.apply {
            layoutManager = layoutManagers
            setHasFixedSize(true)
            // Up to 5 off-screen pages stay in the view cache, so swiping back to a recent page
            // can reuse its view without rebinding.
            setItemViewCacheSize(5)
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            // No item animator, so updateData and the like/collect refreshes swap content without
            // animation.
            itemAnimator = null
            // No over-scroll glow and no scrollbar are drawn over the full-screen video pages.
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
        }
        // The adapter receives videoItems, the RecyclerView and the player manager. Playback is
        // later started and released through its playVideo and releaseVideo.
        videoAdapter = SinglePlayerVideoAdapter(videoItems, requireContext(), rvHomeList, playerManager)
        rvHomeList?.adapter = videoAdapter
        // With no network the list is not requested; the retry button restarts the same
        // token/autoLogin flow.
        if(!NetworkUtils.isConnected()){
            loadingProgress?.visibility = View.GONE
            rlError?.visibility = View.VISIBLE
        }else {
            if(!StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
               loadRecommendList()
            }else {
                FunUtil.autoLogin(requireActivity() as HomeActivity){
                    if(it){
                        loadRecommendList()
                    }else {
                        loadingProgress?.visibility = View.GONE
                        rlError?.visibility = View.VISIBLE
                    }
                }
            }
        }
        videoAdapter?.setOnVideoClickListener(object : SinglePlayerVideoAdapter.OnVideoClickListener {
            override fun onMoreClick(bean: VodRecommendBean?, position: Int) {
                // bean and position are not used; one dialog instance serves every page.
                if (moreDialog == null) {
                    moreDialog = HomeMoreDialog(requireContext())
                }
                moreDialog?.show()
            }

            override fun onLikeClick(bean: VodRecommendBean?,position: Int,ivLike:ImageView?,tvLikeCount:TextView?) {
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                // Counts are updated on screen before the request (shown count ±1). The views are
                // handed to the view model along with the bean.
                if (bean?.is_like == 1) {
                    // Example: a liked video with like_count 10 shows 9 at once. The bean's fields
                    // are not changed here.
                    tvLikeCount?.text = FunUtil.formatCount(bean.like_count-1)
                    // The icon swap is passed to playLikeAnimation as its callback. ivLike!!
                    // throws if the adapter passes no like view.
                    LikeAnimationUtils.playLikeAnimation(ivLike!!,false) { ivLike?.setImageResource(R.drawable.ic_home_like)}
                    getMViewModel().cancelLike(requireActivity() as HomeActivity,viewLifecycleOwner,bean,ivLike,tvLikeCount)
                } else {
                    // Example: an unliked video with like_count 10 shows 11. A null bean fails at
                    // bean!! here.
                    tvLikeCount?.text = FunUtil.formatCount(bean!!.like_count+1)
                    LikeAnimationUtils.playLikeAnimation(ivLike!!,true) { ivLike?.setImageResource(R.drawable.ic_home_like_selector)}
                    getMViewModel().addLike(requireActivity() as HomeActivity,viewLifecycleOwner,bean!!,ivLike,tvLikeCount)
                }
            }
            override fun onTopicClick(topic: String?) {
                // Uses the same extras as a channel row in TheaterFragment: the topic is both the
                // title and topic_name, and topic_id is 0.
                val intent = Intent(requireContext(), ContainerActivity::class.java)
                intent.putExtra("acvitity_title", topic)
                intent.putExtra("fragment", SingleRankFragment::class.java.canonicalName)
                val bundle = Bundle()
                bundle.putString("topic_name", topic)
                bundle.putInt("topic_id", 0)
                intent.putExtra("bundle", bundle)
                requireContext().startActivity(intent)
            }

            override fun onCollectClick(bean: VodRecommendBean?,position: Int,ivCollect:ImageView?,tvCollectCount:TextView?) {
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                // Unlike the like button, the collect icon changes at once with no animation.
                // is_collect 1 shows collect_count - 1 (5 becomes 4); otherwise it shows
                // collect_count + 1.
                if (bean?.is_collect == 1) {
                    ivCollect?.setImageResource(R.drawable.ic_home_collect)
                    tvCollectCount?.text = FunUtil.formatCount(bean.collect_count-1)
                    getMViewModel().cancelCollect(requireActivity() as HomeActivity,viewLifecycleOwner,bean,ivCollect,tvCollectCount)
                } else {
                    ivCollect?.setImageResource(R.drawable.ic_home_collect_selector)
                    tvCollectCount?.text = FunUtil.formatCount(bean!!.collect_count+1)
                    getMViewModel().addCollect(requireActivity() as HomeActivity,viewLifecycleOwner,bean!!,ivCollect,tvCollectCount)
                }
            }

            override fun onDetailClick(bean: VodRecommendBean?,position: Int) {
                if (ButtonClickUtils.isFastClick()){
                    return
                }
                // The detail page receives the bean itself, its show_collection_id and the value
                // of playerManager.getCurrentPosition().
                HomeVodDetailActivity.start(requireContext(),bean!!.id,bean,true,bean.show_collection_id,playerManager!!.getCurrentPosition(),true)
                // Watch time is reported as kind 2 when the user leaves for the detail page. Both
                // timers are cleared inside the posted runnable, so they reset only after the
                // report has read them.
                if(lookCurrentTime>=0){
                    Log.d("SinglePlayer","跳转: "+lookContentTime)
                    // The runnable reads videoItems[position] when it runs. If lookContentTime
                    // holds 4500 ms at that point, the report carries 4.
                    hander?.post(Runnable {
                        StatsUtil.reportPlayDuration(
                                attachActivity as AppActivity, 2, videoItems[position].id,videoItems[position].show_collection_id,
                                (lookContentTime / 1000).toInt()
                            )
                        lookContentTime=0
                        lookCurrentTime=0
                    })

                }
            }

            override fun onInfoClick(bean: VodRecommendBean?,position: Int) {
                if (ButtonClickUtils.isFastClick()) {
                    return
                }
                HomeVodDetailInfoActivity.start(requireContext(),bean!!.id,0,bean.id,true)
            }
        })
        layoutManagers.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onInitComplete() {
                Log.i("====", "进入了onInitComplete")
                // Posted so the first page is laid out before startPlay looks up child 0.
                rvHomeList?.post { currentPlayingPosition = 0;startPlay(currentPlayingPosition)}
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {
                Log.i("====", "进入了onPageSelected:" + currentPlayingPosition+"---"+position)
                // Reselecting the page already playing must not restart it.
                if(currentPlayingPosition == position) return
                currentPlayingPosition = position
                startPlay(currentPlayingPosition)
            }
            override fun onPageRelease(isNext: Boolean, position: Int) {
                MLog.i("====", "进入了onPageRelease："  + currentPlayingPosition+"---"+position)
                //滑动到下一个页面了 不是正在播放的页面了需要释放
                if(currentPlayingPosition == position) {
                    // viewHolder is the holder that startPlay stored for this page, so the page
                    // being left is the one released.
                    videoAdapter?.releaseVideo(position,viewHolder)
                    // Kind 1 is reported only for a timed play longer than 2 s. Seconds are
                    // truncated, so 2999 ms reports 2.
                    if(lookCurrentTime>0&&lookContentTime>2000){
                        // Read now: the next page's onVideoStartLoading resets it before the post runs.
                        val seconds = (lookContentTime / 1000).toInt()
                        // Posted through the handler, so the report is dropped once onDestroy has
                        // cleared the handler.
                        hander?.post {
                            StatsUtil.reportPlayDuration(
                                attachActivity as AppActivity, 1, videoItems[position].id,videoItems[position].show_collection_id,
                                seconds
                            )
                        }
                        Log.d("SinglePlayer","开始onPageRelease: "+lookContentTime)
                    }
                }
            }
        })

        rvHomeList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MLog.i("lisi","进入了")
                    handlePreload()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })
        // Must come after the playerManager assignment above, because setupPlayerListener
        // dereferences it with !!.
        setupPlayerListener()
    }

    private fun setupPlayerListener() {
        // The listener object owns the first-frame fields. Watch time lives on the fragment, so
        // the click and paging callbacks can read it too.
        playerManager!!.setOnPlayerStateListener(object : SinglePlayerManager.OnPlayerStateListener {
            // Per-load state. loadStartTime is set in onVideoStartLoading and firstFrameWaiting
            // makes onVideoReady measure only the first ready event after each load.
            var loadStartTime: Long = 0L
            var firstFrameWaiting = false
            override fun onVideoError(position: Int, error: String) {
                logplayerstatus?.text = "Player Status: onVideoError"
                // lookCurrentTime holds the start of the current timed stretch, or 0 when none is
                // running. lookContentTime accumulates milliseconds across stretches.
                if(lookCurrentTime>0){
                    lookContentTime+=(System.currentTimeMillis()-lookCurrentTime)
                    lookCurrentTime=0
                }
                MLog.d("SinglePlayer", "视频播放错误: $position, $error--$currentPlayingPosition")
                // Error reports need the activity, so nothing is reported once it is finishing or
                // destroyed.
                if(!requireActivity().isFinishing && !requireActivity().isDestroyed){
                    // Error reports send type 3 with an empty string argument, and position is
                    // used directly as an index into videoItems.
                    getMViewModel().reportError(requireActivity() as HomeActivity,viewLifecycleOwner,3,"",error,videoItems[position].id,videoItems[position].show_collection)
                    StatsUtil.reportPlayError(videoItems[position].id,error)
                }
            }

            override fun onVideoReady(position: Int) {
                MLog.d("SinglePlayer", "视频准备就绪: $position--$currentPlayingPosition")
                if (firstFrameWaiting) {
                    firstFrameWaiting = false
                    // Example: loading started at 1000 and the video was ready at 1800, so the
                    // panel shows First Frame:800ms and, since that is under 1000, Cached:true.
                    val loadDuration = System.currentTimeMillis() - loadStartTime
                    logfirtframe?.text="First Frame:${loadDuration}ms"
                    // The path starts with "/", so split gives an empty first element.
                    // "/a/b/c/d/e" yields parts[2]="b" and parts[5]="e". A missing segment is left
                    // empty.
                    val url = URL(videoItems[position].show_collection_play_url)
                    val path = url.path
                    val parts = path.split("/")
                    val result = "${parts.getOrElse(2) { "" }} ${parts.getOrElse(5) { "" }}"
                    // keyword is what every log row highlights, so the log list is redrawn after
                    // it changes.
                    keyword = result
                    logAdapter?.notifyDataSetChanged()
                    logplayerurl?.text="mp4 url id :$result"
                    // A first frame under 1000 ms is shown as cached without looking up the
                    // preload status.
                    if (loadDuration < 1000){
                        logcached?.text="Cached:true"
                    }else {
                        // A URL with no entry in getCacheStatus prints as Cached:null.
                        logcached?.text="Cached:${MyVideoPreloadManager.getCacheStatus()[videoItems[position].show_collection_play_url]}"
                    }
                    logplayerstatus?.text="Player Status: onVideoReady"
                    MLog.d("=============>>>> 播放延时 ${(System.currentTimeMillis() - loadStartTime)} ${videoItems[position].show_collection_play_url}")
                    // The duration is read from the clock again, so it can be slightly above
                    // loadDuration. The last two arguments are true and 1.
                    StatsUtil.reportFirstFrame(activity as HomeActivity,videoItems[position].id, videoItems[position].show_collection_id, videoItems[position].show_collection,
                        System.currentTimeMillis() - loadStartTime, true, 1)

                }
            }

            override fun onVideoCompleted(position: Int) {
                logplayerstatus?.text="Player Status: onVideoCompleted"
                Log.d("SinglePlayer", "视频播放完成: $position--$currentPlayingPosition")
                // The player is stopped before a possible jump to the detail page, so the finished
                // video does not keep running underneath it.
                playerManager?.stop()
                playDetailNextVideo(position)
            }

            override fun onVideoPause(position: Int) {
                logplayerstatus?.text="Player Status: onVideoPause"
                // Example: play at 10000 and pause at 13000 adds 3000 ms. lookCurrentTime stays
                // set, and the next onVideoPlay overwrites it.
                if(lookCurrentTime>0){
                    lookContentTime+=(System.currentTimeMillis()-lookCurrentTime)
                    MLog.d("SinglePlayer", "暂停播放视频: $position--$currentPlayingPosition--$lookContentTime")
                }
            }

            override fun onVideoPlay(position: Int) {
                logplayerstatus?.text="Player Status: onVideoPlay"

                MLog.d("SinglePlayer", "开始播放视频: $position--$currentPlayingPosition")
                // A play that starts while the fragment is not resumed is paused at once. It
                // returns before lookCurrentTime is set, so that time is never counted.
                if(!mResume){
                    playerManager?.pause()
                    return
                }
                // The player's position becomes current, so later reports and refreshes follow the
                // player.
                currentPlayingPosition = position
                lookCurrentTime=System.currentTimeMillis()
            }

            override fun onVideoStartLoading(position: Int) {
                // A new load starts a fresh watch-time count for that video.
                lookContentTime=0
                lookCurrentTime=0
                MLog.d("SinglePlayer", "开始加载视频: $position--$currentPlayingPosition")
                loadStartTime = System.currentTimeMillis()
                firstFrameWaiting = true
                logplayerstatus?.text="Player Status: onVideoStartLoading"
            }
        })
    }
    override fun createObserver() {
        // Observed with the fragment as owner, and each emission is handled as one batch of items.
        getMViewModel().recommendList.observe(this){
            MLog.d("=====>返回推荐数据=${it}")
            // Each emitted list goes to videoAdapter.updateData before its URLs are collected.
            videoAdapter?.updateData(it)
            // list gets one entry per URL for the log rows, and urls gets the same URLs joined by
            // commas for the preload calls.
            var list = arrayListOf<String?>()
            var urls = ""
            var i =0
            // At position 0 the first item is already playing, so preloading starts at index 1.
            // With URLs u0,u1,u2 this gives urls "u1,u2" and list [u1,u2]. At any other position
            // every URL in the update is included.
            if(currentPlayingPosition==0){
                // 当前播放的第一条不再预加载
                i = 1
                while(i<it.size){
                    if(i==1){
                        urls =it[1].show_collection_play_url
                    }else {
                        urls = "$urls,${it[i].show_collection_play_url}"
                    }
                    list.add(it[i].show_collection_play_url)
                    i++
                }
            }else {
                while(i<it.size){
                    if(i==0){
                        urls =it[0].show_collection_play_url
                    }else {
                        urls = "$urls,${it[i].show_collection_play_url}"
                    }
                    list.add(it[i].show_collection_play_url)
                    i++
                }
            }
            //更新记录列表
            if(SPUtils.getInstance().getString("p2p_enable").equals("1")||resources.getBoolean(R.bool.is_user_p2p)){
                MLog.log(Log.DEBUG,"lisi","str:"+urls)
                P2PLoadUtil.preload(urls)
            }else{
                if(logAdapter!=null){
                    // The first batch goes to the empty log list through setNewData; later batches
                    // go through addData.
                    if( logAdapter!!.itemCount==0){
                        logAdapter!!.setNewData(list)
                    }else {
                        logAdapter!!.addData(list)
                    }
                }
                // 1048576 is 1024 × 1024.
                MyVideoPreloadManager.getInstance(AppApplication.getInstance()).startPreload(urls, 1048576)
            }

        }

        getMViewModel().loadState.observe(this){
            when(it){
                // loadState 1 hides both progress and error views; 2 shows the error view. Any
                // other value leaves the views as they are.
                1->{
                    loadingProgress?.visibility=View.GONE
                    rlError?.visibility=View.GONE
                }
                2->{
                    loadingProgress?.visibility=View.GONE
                    rlError?.visibility=View.VISIBLE
                }
            }
        }

    }

    /**
     * Created in initView and bound to logRecyclerView. The observer fills it only when P2P
     * preloading is not used.
     */
    private var logAdapter :LogAdapter?=null
    /**
     * Debug panel views. Each is null-checked where it is used, so a layout without them skips the
     * text.
     */
    private val layoutlog: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.layoutlog) }
    private val logwifi: TextView? by lazy { findViewById<TextView>(R.id.logwifi) }
    private val logfirtframe: TextView? by lazy { findViewById<TextView>(R.id.logfirtframe) }
    private val logplayerstatus: TextView? by lazy { findViewById<TextView>(R.id.logplayerstatus) }
    private val logcached: TextView? by lazy { findViewById<TextView>(R.id.logcached) }
    private val logplayerurl: TextView? by lazy { findViewById<TextView>(R.id.logplayerurl) }
    private val logRecyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.logRecyclerView) }
    /**
     * One row per preloaded URL, labelled with path segments 2 and 5 the same way onVideoReady
     * builds keyword.
     */
    class LogAdapter( var fragment: HomeFragment) :BaseQuickAdapter<String,BaseViewHolder>(R.layout.it_log_word){
        public override fun convert(helper: BaseViewHolder, item: String) {
            val logWords = helper.getView<TextView>(R.id.log_words)
            // Parsed the same way as in onVideoReady, so a row's label matches keyword for the
            // playing URL and that part is highlighted.
            val url = URL(item)
            val path = url.path
            val parts = path.split("/")
            val result = "${parts.getOrElse(2) { "" }} ${parts.getOrElse(5) { "" }}"
            highlightCacheStatus(logWords, item, result)
        }

        fun highlightCacheStatus(logWords: TextView, item: String, result: String) {
            // getCacheStatus is read again on every call, so a polled row picks up the latest
            // status.
            val cacheRes = MyVideoPreloadManager.getCacheStatus()[item]

            // A URL with no cache entry gets no text and no re-check.
            if (cacheRes != null) {
                if(cacheRes.equals("ok")){
                    // keyword is read from the fragment on every call, so rows drawn or polled
                    // after a new first frame highlight the new value.
                    HighlightUtil.highlight(logWords, "$result cache status:ok", fragment.keyword,Color.RED)
                }else {
                    HighlightUtil.highlight(logWords, "$result cache status:$cacheRes", fragment.keyword,Color.RED)

                    // Any status other than "ok" is polled again every 500 ms on the row view
                    // until it reaches "ok".
                    logWords.postDelayed({
                            highlightCacheStatus(logWords, item, result)
                    }, 500)
                }

            }
        }
    }
    /**
     * Empty until the first onVideoReady, and the log rows highlight it.
     */
    var keyword= ""
    override fun onDestroy() {
        // super.onDestroy runs first. The steps below then release the player and drop the
        // adapter, dialog, handler and EventBus registration.
        super.onDestroy()
        if(playerManager!=null){
            playerManager!!.release()
            playerManager=null
        }
        if (videoAdapter != null) {
            // cacheMap and listener are cleared and set to null before the adapter field itself is
            // dropped.
            videoAdapter?.cacheMap?.clear()
            videoAdapter?.cacheMap = null
            videoAdapter?.listener = null
            videoAdapter = null
        }
        if (moreDialog != null){
            if(moreDialog!!.isShowing){
                moreDialog?.dismiss()
            }
            moreDialog = null
        }
        // Removes every pending post, including the 1500 ms delayed load and queued duration
        // reports, so none run after destroy.
        hander?.removeCallbacksAndMessages(null)
        hander=null
        // Pairs with the guarded register in initMyData.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // mResume turns false before the pause, so any later onVideoPlay pauses the player again.
        mResume = false
        MLog.i("====","进入onPause")
        playerManager?.pause()
    }
    override fun onResume() {
        super.onResume()
        MLog.i("====","进入onResume")
        // mResume turns true before resume, so an onVideoPlay that follows keeps playing and
        // starts timing.
        mResume = true
        playerManager?.resume()
    }
    /**
     * 播放完成后，有合集时进入详情页
     */
    fun playDetailNextVideo(position: Int) {
        // A local copy keeps the null check valid for the rest of the block.
        val videoAdapter = this.videoAdapter
        if (videoAdapter != null) {
            val mData = videoAdapter.videoItems
            if (mData.isNotEmpty()) {
                // Only a video with show_collection above 0 opens the detail page when it
                // finishes. The duration report below is posted in every case.
                if(videoAdapter.videoItems[position].show_collection>0){
                    HomeVodDetailActivity.start(requireContext(), videoAdapter.videoItems[position].id, true,
                        videoAdapter.videoItems[position].show_collection_id, 0, true,true)
                }
            }
        }
        if(lookCurrentTime>=0){
            MLog.d("SinglePlayer", "跳转: $lookContentTime")
            // Kind 2 report of lookContentTime. As in onDetailClick, both timers are cleared only
            // after the report has run.
            hander?.post(Runnable {
                StatsUtil.reportPlayDuration(
                    attachActivity as AppActivity, 2, videoItems[position].id,videoItems[position].show_collection_id,
                    (lookContentTime / 1000).toInt()
                )
                lookContentTime=0
                lookCurrentTime=0
            })

        }
    }
    fun startPlay(position: Int){
        // Uses child 0 as the current page, because this layout manager shows one page at a time.
        // The cast throws if there is no child or its tag is not a VideoViewHolder.
        itemView = rvHomeList?.getChildAt(0)
        viewHolder= itemView?.tag as SinglePlayerVideoAdapter.VideoViewHolder
        videoAdapter?.playVideo(position,viewHolder)
    }

    /**
     * 刷新收藏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshCollectionEvent){
        MLog.i("lisi","接收")
        // Ignored while this fragment's activity is the current one; only changes made from
        // another screen are applied here.
        if(ActivityManager.getInstance().currentActivity==activity) return
        if (videoItems.isEmpty()) {
            return
        }
        // Only the item now playing is refreshed, and only when the bound holder is known; other
        // items keep their old counts. Collection events match on id, like events on
        // show_collection_id.
        if (currentPlayingPosition < videoItems.size && videoItems[currentPlayingPosition].id == event.vodId) {
            if(viewHolder==null) return
            // status 1 counts as collected: collect_count 7 becomes 8 and is_collect becomes 1.
            // Any other status counts as removed: 7 becomes 6 and is_collect becomes 0.
            if (event.status==1){
                videoItems[currentPlayingPosition].collect_count++
                videoItems[currentPlayingPosition].is_collect = 1
                // The bound holder is redrawn from the updated item.
                videoAdapter?.updateCollect(event.status,viewHolder,videoItems[currentPlayingPosition])
            }else {
                videoItems[currentPlayingPosition].collect_count--
                videoItems[currentPlayingPosition].is_collect = 0
                videoAdapter?.updateCollect(event.status,viewHolder,videoItems[currentPlayingPosition])
            }
        }
    }
    /**
     * 刷新喜欢
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshLikeEvent){
        if(ActivityManager.getInstance().currentActivity==activity) return
        if (videoItems.isEmpty()) {
            return
        }
        if (currentPlayingPosition < videoItems.size && videoItems[currentPlayingPosition].show_collection_id == event.collectionId) {
            if(viewHolder==null) return
            // status 1 turns like_count 12 into 13 and sets is_like to 1. Any other status turns
            // 12 into 11 and sets is_like to 0.
            if (event.status==1){
                videoItems[currentPlayingPosition].like_count++
                videoItems[currentPlayingPosition].is_like = 1
                videoAdapter?.updateLike(event.status,viewHolder,videoItems[currentPlayingPosition])
            }else {
                videoItems[currentPlayingPosition].like_count--
                videoItems[currentPlayingPosition].is_like = 0
                videoAdapter?.updateLike(event.status,viewHolder,videoItems[currentPlayingPosition])
            }
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }
    override fun isStatusBarEnabled(): Boolean {
        return true
    }
}
