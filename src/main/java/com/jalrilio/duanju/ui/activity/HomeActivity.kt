/*
 * Hosts the app's main screen: a five-page ViewPager driven by a bottom navigation RecyclerView,
 * plus the startup work that runs once the pages exist. initView builds the navigation items and
 * registers for EventBus and app foreground/background callbacks; initData then builds the pager,
 * routes the launch intent through onNewIntent, and starts the network calls for ad config,
 * upgrade, cloud URL and advertising ID. Tab changes, whether from a tap or from switchFragment,
 * repeat the same checks: fetch a missing cloud URL, reload ads when the ad config asks for it,
 * and refresh the session when no token is stored. isInitLoading is shared between these paths so
 * that only one session refresh runs at a time.
 */
package com.jalrilio.duanju.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.http.api.AdConfigApi
import com.jalrilio.duanju.http.api.CloudApi
import com.jalrilio.duanju.http.api.InitApi
import com.jalrilio.duanju.http.api.UpdatePushTokenApi
import com.jalrilio.duanju.http.api.UpgradeApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.manager.ActivityManager
import com.jalrilio.duanju.other.Admanager
import com.jalrilio.duanju.other.DoubleClickHelper
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.GaidUtils
import com.jalrilio.duanju.other.MLog
import com.jalrilio.duanju.other.MineSpUtils
import com.jalrilio.duanju.other.ResetControlViewEvent
import com.jalrilio.duanju.ui.adapter.NavigationAdapter
import com.jalrilio.duanju.ui.dialog.GuanNoticeDg
import com.jalrilio.duanju.ui.dialog.UpdateDialog
import com.jalrilio.duanju.ui.dialog.VodPromotionDialog
import com.jalrilio.duanju.ui.fragment.CollectionFragment
import com.jalrilio.duanju.ui.fragment.MineFragment
import com.jalrilio.duanju.ui.fragment.TaskFragment
import com.jalrilio.duanju.ui.fragment.TheaterFragment
import com.jalrilio.duanju.ui.home.HomeFragment
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.event.HomeVodSelectSpeedEvent
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.FragmentPagerAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : AppActivity(), NavigationAdapter.OnNavigationListener,
    Utils.OnAppStatusChangedListener {

    /**
     * Pager holding the five fragments; it is nulled in onDestroy, so every use goes through a
     * safe call.
     */
    private var viewPager: ViewPager? =
        null
    /**
     * Playback-speed bar that takes the navigation bar's place while a speed is being chosen.
     */
    private var rlSpeed: RelativeLayout? =
        null
    /**
     * Kept so onNewIntent can map a fragment class to its page index; it stays null until initData
     * runs.
     */
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? =
        null
    private var navigationView: RecyclerView? =
        null
    private var navigationAdapter: NavigationAdapter? =
        null

    /** 进入后台的时间  */
    var backTime: Long = 0
    /**
     * True while a FunUtil.updateUtility call started by a tab change is still pending. It blocks
     * a second refresh and is reset in that call's callback.
     */
    var isInitLoading: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    /**
     * Builds five navigation items in a fixed order, so item n selects pager page n. The adapter
     * and the views must be ready before initData sets the pager adapter and calls switchFragment.
     */
    override fun initView() {
        if (!EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault()
                .register(
                    this
                )
        }

        viewPager =
            findViewById<ViewPager>(
                R.id.vp_home_pager
            )
        rlSpeed =
            findViewById<RelativeLayout>(
                R.id.rlSpeed
            )
        navigationView =
            findViewById<RecyclerView>(
                R.id.rv_home_navigation
            )
        val navigationAdapter: NavigationAdapter =
            NavigationAdapter(
                this
            )
        navigationAdapter.addItem(
            NavigationAdapter.MenuItem(
                navigationAdapter.getString(
                    R.string.home_nav_home
                ),
                ContextCompat.getDrawable(
                    this,
                    R.drawable.home_home_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.MenuItem(
                navigationAdapter.getString(
                    R.string.home_nav_theater
                ),
                ContextCompat.getDrawable(
                    this,
                    R.drawable.home_theater_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.MenuItem(
                navigationAdapter.getString(
                    R.string.home_nav_task
                ),
                ContextCompat.getDrawable(
                    this,
                    R.drawable.home_task_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.MenuItem(
                navigationAdapter.getString(
                    R.string.home_nav_collection
                ),
                ContextCompat.getDrawable(
                    this,
                    R.drawable.home_collection_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.MenuItem(
                navigationAdapter.getString(
                    R.string.home_nav_me
                ),
                ContextCompat.getDrawable(
                    this,
                    R.drawable.home_mine_selector
                )
            )
        )
        // The activity handles item taps through onNavigationItemSelected; onDestroy clears this
        // listener again.
        navigationAdapter.onNavigationListener = this
        this.navigationAdapter = navigationAdapter
        this.navigationView?.adapter = this.navigationAdapter
        if (!EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault()
                .register(
                    this
                )
        }
        // Enables onForeground and onBackground, which track how long the app spent in the
        // background.
        AppUtils.registerAppStatusChangedListener(this)
    }

    /**
     * Loads the cached coin counts (0 when nothing is stored) and fills the pager. TheaterFragment
     * is added first, so it is index 0 and matches the default class used by startFragment.
     */
    override fun initData() {
        AppApplication.setGoldCoin(SPUtils.getInstance().getInt("gold_coin", 0))
        AppApplication.setGiveCoin(SPUtils.getInstance().getInt("give_coin", 0))
        val adapter: FragmentPagerAdapter<AppFragment<*>> =
            FragmentPagerAdapter(
                this
            )
        adapter.addFragment(
            TheaterFragment()
        )
        adapter.addFragment(
            HomeFragment()
        )
        adapter.addFragment(
            TaskFragment()
        )
        adapter.addFragment(
            CollectionFragment()
        )
        adapter.addFragment(
            MineFragment()
        )
        viewPager?.adapter = adapter
        pagerAdapter = adapter

        // Runs the launch intent through the same page-selection path as later intents; this only
        // works after pagerAdapter has been assigned just above.
        onNewIntent(getIntent())

        FunUtil.initHome(this)
        Admanager.loadAds(this)

        // All four startup requests are skipped when offline. Tab changes retry the cloud URL on
        // their own.
        if (NetworkUtils.isConnected()) {
            apiPostTrace()
            apiGetAdConfig()
            apiUpgrade()
            apiCloud()
        }
        // Runs whether or not the network is up; a failed detail request simply shows no dialog.
        getVodPromotion()
        //申请通知权限
        postDelayed({ this.askNotificationPermission() }, 2000)
    }

    /**
     * Shows a one-time promotion dialog for the series saved in MineSpUtils when its vod_id is
     * positive. The series details are fetched first, then its poster is preloaded, and the dialog
     * is shown only when that preload calls back. switchFragment calls this again after a session
     * refresh, so a promotion saved during that refresh can still appear.
     */
    fun getVodPromotion() {
        val vodPromotion: InitApi.SemInfo? = MineSpUtils.getSemInfo()
        if (vodPromotion != null && vodPromotion.vod_id > 0) {
            FunUtil.getVodDetail(
                this,
                vodPromotion.vod_id
            ) { success: Boolean, bean: VodItemBean? ->
                // Only while the stored promotion is still this series: a second request of it
                // answers after the first has cleared it.
                if (success && MineSpUtils.getSemInfo()?.vod_id == vodPromotion.vod_id) {
                    FunUtil.preloadImage(
                        this,
                        bean!!.vod_pic
                    ) { _ ->
                        VodPromotionDialog(
                            this,
                            vodPromotion.collection_id,
                            bean
                        ).show()
                    }
                    // The stored promotion is replaced while the image is still loading, not after
                    // the dialog shows. Any overlapping request therefore fails the vod_id
                    // re-check above, and the dialog appears at most once.
                    MineSpUtils.setSemInfo(InitApi.SemInfo())
                }
            }
        }
    }

    /**
     * Keeps the base status-bar setup and only sets a white system navigation bar.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .navigationBarColor(
                com.hjq.base.R.color.white
            )
    }

    /**
     * 获取广告配置
     * @param showNotice 是否弹出公告
     */
    private fun apiGetAdConfig(showNotice: Boolean = true) {
        // The config is cached for later reads, such as the null check in the tab-change paths.
        // Only the first ad position feeds the notice dialog, and an empty or missing list shows
        // no notice. Callers after a session refresh pass false, so the notice appears only from
        // the startup call.
        EasyHttp.post(this)
            .api(AdConfigApi())
            .request(object :
                HttpCallbackProxy<HttpData<AdConfigApi.Bean>>(
                    this
                ) {
                override fun onHttpSuccess(result: HttpData<AdConfigApi.Bean>) {
                    super.onHttpSuccess(result)
                    if (result.isRequestSuccess()) {
                        MineSpUtils.setAdConfig(result.getData())
                        result.getData()?.let {
                            it.getAdPositionList()?.let {
                                it.getOrNull(0)?.let {
                                    if (showNotice) {
                                        GuanNoticeDg(
                                            this@HomeActivity,
                                            it
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }


    /**
     * Offers an in-app update only when the is_google flag is false. The Google build returns
     * before making any request.
     */
    private fun apiUpgrade() {
        if (resources.getBoolean(
                R.bool.is_google
            )
        ) {
            return
        }
        EasyHttp.post(this)
            .api(UpgradeApi())
            .request(object :
                HttpCallbackProxy<HttpData<InitApi.UpgradeBean>>(this) {
                override fun onHttpSuccess(result: HttpData<InitApi.UpgradeBean>) {
                    super.onHttpSuccess(result)
                    if (result.isRequestSuccess()) {
                        if (result.getData() != null) {
                            val versionCode: Int = result.getData()!!.getVersionCode()
                            // The current version comes from a string resource, and toInt throws
                            // if that text is not a whole number. For example, a server
                            // versionCode of 12 against a local 10 opens the dialog, while 10
                            // against 10 does not.
                            val currVersionCode: Int =
                                resources.getString(R.string.app_version_code).toInt()
                            if (versionCode > currVersionCode) {
                                // A getForceUpdate value of 1 marks the update as forced; any
                                // other value makes it optional. The download URL and MD5 go onto
                                // the builder for its download step.
                                val builder = UpdateDialog.Builder(this@HomeActivity)
                                    .setVersionName(
                                        result.getData()!!.getVersionName()
                                    )
                                    .setForceUpdate(
                                        result.getData()!!.getForceUpdate()
                                            == 1
                                    )
                                    .setUpdateLog(
                                        result.getData()!!.getUpdateLog()
                                    )
                                builder.downloadUrl = result.getData()!!.getDownloadUrl()
                                builder.fileMd5 = result.getData()!!.getFileMd5()
                                builder.show()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Handles a bottom-bar tap and returns true for positions 0 to 4, false for any other
     * position. It does the same work as switchFragment, except that it does not call
     * setSelectedPosition and does not rerun getVodPromotion after a refresh.
     */
    override fun onNavigationItemSelected(position: Int): Boolean {
        val result: Boolean
        when (position) {
            0, 1, 2, 3, 4 -> {
                if (TextUtils.isEmpty(
                        SPUtils.getInstance()
                            .getString("cloud_url")
                    )
                ) {
                    apiCloud()
                }
                Admanager.checkAdConfig { b: Boolean ->
                    if (b) {
                        Admanager.loadAds(this@HomeActivity)
                    }
                }
                // Page 1 never starts a session refresh. On any other page, a missing token
                // triggers FunUtil.updateUtility unless one is already running.
                if (position != 1 && TextUtils.isEmpty(
                        SPUtils.getInstance()
                            .getString("token")
                    ) && !isInitLoading
                ) {
                    isInitLoading = true
                    // The ad config is fetched again, with no notice dialog, when the refresh
                    // reports true or when no config was ever cached.
                    FunUtil.updateUtility(this) { b: Boolean ->
                        if (b || MineSpUtils.getAdConfig() == null) {
                            apiGetAdConfig(false)
                        }
                        isInitLoading = false
                    }
                }
                viewPager?.currentItem = position
                AppApplication.setMainTabIndex(position)
                // Page 1 gets the darker navigation background; every other page uses the window
                // background color.
                if (position == 1) {
                    navigationView?.setBackgroundColor(
                        resources.getColor(R.color.color_151515)
                    )
                } else {
                    navigationView
                        ?.setBackgroundColor(resources.getColor(R.color.common_window_background_color))
                }
                result = true
            }
            else -> {
                result = false
            }
        }
        return result
    }

    /**
     * Undoes the registrations made in initView and drops the view and adapter references after
     * super.onDestroy.
     */
    override fun onDestroy() {
        EventBus.getDefault()
            .unregister(this)
        super.onDestroy()
        viewPager?.adapter = null
        navigationView?.adapter = null
        navigationAdapter?.onNavigationListener = null
        AppUtils.unregisterAppStatusChangedListener(this)

        pagerAdapter = null
        navigationAdapter = null
        navigationView = null
        viewPager = null
        rlSpeed = null
    }

    /**
     * Opens the page whose fragment class was put in the intent by startFragment. An index of -1
     * is ignored by switchFragment. Before initData has built the pager adapter, nothing happens
     * here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 是否需要切换页面
        if (pagerAdapter != null) {
            switchFragment(
                pagerAdapter!!.getFragmentIndex(
                    getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS)
                )
            )
        }
    }

    /**
     * The backTime > 1000000 check skips the case where backTime is still its initial 0, meaning
     * no background event has been seen yet. After more than 600000 ms (ten minutes) in the
     * background, the session is refreshed and the result is ignored. For example, going to the
     * background at t and returning at t + 700000 triggers the refresh.
     */
    override fun onForeground(activity: Activity?) {
        if (backTime > 1000000
            && System.currentTimeMillis() - backTime > 600000
        ) {
            FunUtil.updateUtility(this) { b ->
            }
        }
    }

    /**
     * Records when the app left the foreground, for the ten-minute check in onForeground.
     */
    override fun onBackground(activity: Activity?) {
        backTime = System.currentTimeMillis()
    }

    /**
     * 选择倍速时隐藏底部导航，显示倍速栏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: HomeVodSelectSpeedEvent) {
        // Type 1 hides the navigation bar with INVISIBLE, so it keeps its layout space, and shows
        // the speed bar. Any other type restores the navigation bar and removes the speed bar with
        // GONE.
        if (event.type == 1) {
            navigationView?.visibility = View.INVISIBLE
            rlSpeed?.visibility = View.VISIBLE
        } else {
            navigationView?.visibility = View.VISIBLE
            rlSpeed?.visibility = View.GONE
        }
    }

    /**
     * Called 2000 ms after initData. It subscribes this install to a Firebase Messaging topic
     * named by the app_id string and logs only whether that worked. On Android 13 (TIRAMISU) and
     * later, it also asks for POST_NOTIFICATIONS when that permission is not yet granted.
     */
    private fun askNotificationPermission() {
        //主题订阅
        Firebase.messaging.subscribeToTopic(
            AppApplication.getInstance().getString(
                R.string.app_id
            )
        ).addOnCompleteListener { task: Task<Void?> ->
            var msg: String = "Subscribed"
            if (!task.isSuccessful) {
                msg = "Subscribe failed"
            }
            MLog.info("========>>>>FirebaseApp subscribeToTopic  $msg")
        }
        //通知权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Register the launcher and result handler
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            MLog.info(
                "============>>>>FirebaseApp requestPermissionLauncher " + isGranted
            )
        }

    /**
     * Saves the cloud URL only when the response is non-empty and passes FunUtil.isValidUrl. Until
     * then, each tab change sees an empty cloud_url and asks again.
     */
    private fun apiCloud() {
        if (NetworkUtils.isConnected()) {
            EasyHttp.get(this)
                .api(CloudApi())
                .request(object : HttpCallbackProxy<String>(this) {
                    override fun onHttpSuccess(result: String) {
                        super.onHttpSuccess(result)
                        if (!TextUtils.isEmpty(result) && FunUtil.isValidUrl(result)) {
                            MLog.info("===========>>>> cloud_url = $result")
                            SPUtils.getInstance()
                                .put("cloud_url", result, false)
                        }
                    }
                })
        }
    }

    /**
     * When CollectionFragment is in selection mode, Back only posts an event to reset the
     * controls. Otherwise, unless DoubleClickHelper.isOnDoubleClick(1500) returns true, it shows
     * the exit hint and consumes the press. On the accepted press, the task moves to the back
     * first, and all activities finish 300 ms later.
     */
    override fun onBackPressed() {
        if (CollectionFragment.selectable) {
            EventBus.getDefault().post(ResetControlViewEvent(0))
            return
        }
        if (!DoubleClickHelper.isOnDoubleClick(1500)) {
            toast(R.string.home_exit_hint)
            return
        }
        moveTaskToBack(false)
        postDelayed(
            { ActivityManager.getInstance().finishAllActivities() }, 300
        )
    }

    /**
     * Saves the current page index so onRestoreInstanceState can reselect it after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewPager != null) {
            outState.putInt(
                INTENT_KEY_IN_FRAGMENT_INDEX, viewPager!!.currentItem
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is missing, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }


    /**
     * Runs only while no advertising ID is cached. The ID is read on a new thread, and the value
     * is stored only after the server accepts it, so a failed upload is retried on the next start.
     */
    private fun apiPostTrace() {
        if (TextUtils.isEmpty(
                SPUtils.getInstance()
                    .getString("google_ad_id")
            )
        ) {
            Thread {
                val gaid: String? = GaidUtils.getGaid(
                    AppApplication.getInstance()
                )
                if (!TextUtils.isEmpty(gaid)) {
                    MLog.info("==============>>>>gaid = $gaid")
                    EasyHttp.post(this@HomeActivity)
                        .api(UpdatePushTokenApi().setGaid(gaid!!))
                        .request(object :
                            HttpCallbackProxy<HttpData<Any?>>(
                                this@HomeActivity
                            ) {
                            override fun onHttpSuccess(result: HttpData<Any?>) {
                                if (result.isRequestSuccess()) {
                                    SPUtils.getInstance()
                                        .put("google_ad_id", gaid, false)
                                    MLog.info("==============>>>>gaid 已提交给后台")
                                }
                            }
                        })
                }
            }.start()
        }
    }

    /**
     * 切换Fragment
     */
    fun switchFragment(position: Int) {
        // -1 is the index that means no page was requested, as in onNewIntent; it changes nothing.
        if (position == -1) {
            return
        }
        // Positions 0 to 4 are handled; any other value is ignored silently.
        when (position) {
            0, 1, 2, 3, 4 -> {
                if (TextUtils.isEmpty(
                        SPUtils.getInstance()
                            .getString("cloud_url")
                    )
                ) {
                    apiCloud()
                }
                Admanager.checkAdConfig { b: Boolean ->
                    if (b) {
                        Admanager.loadAds(this@HomeActivity)
                    }
                }
                if (position != 1 && TextUtils.isEmpty(
                        SPUtils.getInstance()
                            .getString("token")
                    ) && !isInitLoading
                ) {
                    isInitLoading = true

                    FunUtil.updateUtility(
                        this
                    ) { b ->
                        if (b || MineSpUtils.getAdConfig() == null) {
                            // A successful refresh can change the saved promotion, so the
                            // promotion check runs again here along with a quiet ad-config fetch.
                            getVodPromotion()
                            apiGetAdConfig(
                                false
                            )
                        }
                        isInitLoading = false
                    }
                }
                viewPager?.currentItem = position
                AppApplication.setMainTabIndex(position)
                // Moves the bottom-bar highlight to match, because this path does not come from a
                // tap on the navigation adapter.
                navigationAdapter?.setSelectedPosition(position)
                if (position == 1) {
                    navigationView?.setBackgroundColor(
                        resources.getColor(
                            R.color.color_151515
                        )
                    )
                } else {
                    navigationView?.setBackgroundColor(
                        resources.getColor(
                            R.color.common_window_background_color
                        )
                    )
                }
            }
        }
    }

    /**
     * Intent and state keys shared by startFragment, onNewIntent and the instance-state methods.
     */
    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        /**
         * Opens the home screen on its default first page.
         */
        fun start2(
            context: Context
        ) {
            startFragment(
                context
            )
        }

        /**
         * Passes the fragment class as a Serializable extra, which onNewIntent turns into a page
         * index. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for Android to
         * start an activity from it.
         */
        @JvmOverloads
        fun startFragment(
            context: Context,
            fragmentClass: Class<out AppFragment<*>?>? = TheaterFragment::class.java
        ) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
