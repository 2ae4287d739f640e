/*
 * Sets up the Android application process: onCreate hands this instance to initSdk, which stores
 * it in the companion object and then configures video caching, analytics, language, UI defaults,
 * toasts, crash handling, HTTP and network monitoring in one pass. The companion object also
 * serves as process-wide shared state, holding simple values that other screens read and write
 * through static getters and setters. Every outgoing HTTP request passes through the interceptor
 * registered here, which adds device, app, locale and timezone headers plus a signature built from
 * the request time. Because appApplication is lateinit, any companion helper that touches it must
 * run only after initSdk.
 */
package com.jalrilio.duanju.app

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.support.multidex.MultiDex
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.danikula.videocache.HttpProxyCacheServer
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.jalrilio.duanju.R
import com.jalrilio.duanju.aop.Log
import com.jalrilio.duanju.http.model.RequestHandler
import com.jalrilio.duanju.http.model.RequestServer
import com.jalrilio.duanju.manager.ActivityManager
import com.jalrilio.duanju.other.Admanager
import com.jalrilio.duanju.other.CrashHandler
import com.jalrilio.duanju.other.DarkModeUtils
import com.jalrilio.duanju.other.MaterialHeader
import com.jalrilio.duanju.other.SmartBallPulseFooter
import com.jalrilio.duanju.other.TitleBarStyle
import com.jalrilio.duanju.other.ToastLogInterceptor
import com.jalrilio.duanju.other.ToastStyle
import com.google.firebase.FirebaseApp
import com.hjq.bar.TitleBar
import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestInterceptor
import com.hjq.http.model.HttpHeaders
import com.hjq.http.model.HttpParams
import com.hjq.http.request.HttpRequest
import com.hjq.language.LocaleContract
import com.hjq.language.MultiLanguages
import com.hjq.language.OnLanguageListener
import com.hjq.toast.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class AppApplication : Application() {

    /**
     * Everything here lives for the whole process and is held only in memory; the setters just
     * assign, so nothing survives a process restart.
     */
    companion object {
        @JvmField
        var timerDisposable: Disposable? = null
        /**
         * Assigned by initSdk; reading it earlier throws UninitializedPropertyAccessException,
         * which also affects getInstance, getChannelName and getOrCreateVideoCacheServer.
         */
        lateinit var appApplication: AppApplication
        private var videoCacheServer: HttpProxyCacheServer? = null
        private var screenWidth: Int = 0
        /**
         * Set by the default-network callback in initSdk: 1 when the validated network is
         * cellular, 0 when it is Wi-Fi; it starts at 0 and keeps its last value otherwise.
         */
        private var mobileStatus: Int = 0
        /**
         * These are plain holders for UI state shared across screens; since nothing persists them,
         * privacyAgreed is false again on every process start until a caller sets it.
         */
        private var mainTabIndex: Int = 0
        private var privacyAgreed: Boolean = false
        private var unreadCount: Int = 0

        // 获取Application对象实例
        @JvmStatic
        fun getInstance(): AppApplication {
            return appApplication
        }

        // 获取渠道包名
        @JvmStatic
        fun getChannelName(): String {
            // Falls back to the empty string when the package has no meta-data, the CHANNEL_NAME
            // key is absent, or the package lookup fails; the result is sent as the channel_code
            // header on every request.
            var channelName = ""
            try {
                val packageManager = appApplication.packageManager
                val applicationInfo =
                    packageManager.getApplicationInfo(
                        appApplication.packageName,
                        PackageManager.GET_META_DATA
                    )
                if (applicationInfo?.metaData != null) {
                    channelName = applicationInfo.metaData.getString("CHANNEL_NAME") ?: ""
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return channelName
        }

        @JvmStatic
        fun getMobileStatus(): Int {
            return mobileStatus
        }

        @JvmStatic
        fun getScreenWidth(): Int {
            return screenWidth
        }

        @JvmStatic
        fun getVideoCacheServer(): HttpProxyCacheServer? {
            return videoCacheServer
        }

        @JvmStatic
        fun setVideoCacheServer(server: HttpProxyCacheServer?) {
            videoCacheServer = server
        }

        @JvmStatic
        fun setMainTabIndex(index: Int) {
            mainTabIndex = index
        }

        @JvmStatic
        fun getMainTabIndex(): Int {
            return mainTabIndex
        }

        @JvmStatic
        fun setPrivacyAgreed(agreed: Boolean) {
            privacyAgreed = agreed
        }

        @JvmStatic
        fun isPrivacyAgreed(): Boolean {
            return privacyAgreed
        }

        @JvmStatic
        fun getUnreadCount(): Int {
            return unreadCount
        }

        @JvmStatic
        fun setUnreadCount(count: Int) {
            unreadCount = count
        }

        @JvmStatic
        fun getOrCreateVideoCacheServer(): HttpProxyCacheServer {
            // Builds the proxy lazily on first use with default builder settings; passing null to
            // setVideoCacheServer makes the next call here build a new one.
            if (videoCacheServer == null) {
                videoCacheServer = HttpProxyCacheServer.Builder(appApplication)
                    .build()
            }
            return videoCacheServer!!
        }

        @JvmStatic
        fun setMobileStatus(status: Int) {
            mobileStatus = status
        }

        @JvmStatic
        fun setScreenWidth(width: Int) {
            screenWidth = width
        }

        private var goldCoin = 0
        private var giveCoin = 0

        @JvmStatic
        fun setGoldCoin(v: Int) { goldCoin = v }

        @JvmStatic
        fun setGiveCoin(v: Int) { giveCoin = v }

        /**
         * 初始化一些第三方框架
         */
        @JvmStatic
        fun initSdk(application: AppApplication) {
            // Stored first because the call below and the later helpers all read appApplication.
            appApplication = application
            // 初始化 HTTP 代理缓存服务器
            getOrCreateVideoCacheServer()
            Admanager.initialize { }

            // 初始化 Firebase
            FirebaseApp.initializeApp(application)
            // 初始化 Facebook
            FacebookSdk.sdkInitialize(application)
            // 初始化 Facebook App Events
            AppEventsLogger.activateApp(application)
            DarkModeUtils.init(application)
            MultiLanguages.init(application, true)
            // Only language_id "2" selects English; "6" and every other value, including an
            // unexpected one, select Portuguese.
            when (application.getString(R.string.language_id)) {
                "2" -> {
                    MultiLanguages.setAppLanguage(application, LocaleContract.getEnglishLocale())
                }
                "6" -> {
                    MultiLanguages.setAppLanguage(application, LocaleContract.getPortugueseLocale())
                }
                else -> {
                    MultiLanguages.setAppLanguage(application, LocaleContract.getPortugueseLocale())
                }
            }

            // Both callbacks are empty, so a change of app or system locale triggers no extra work
            // here.
            MultiLanguages.setOnLanguageListener(object : OnLanguageListener {
                override fun onAppLocaleChange(oldLocale: Locale, newLocale: Locale) {
                }

                override fun onSystemLocaleChange(oldLocale: Locale, newLocale: Locale) {
                }
            })
            TitleBar.setDefaultStyle(TitleBarStyle())
            // Registered once as defaults; each new refresh layout gets a MaterialHeader tinted
            // with the common accent colour looked up from its own context.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                MaterialHeader(context).setColor(
                    ContextCompat.getColor(context, R.color.common_accent_color)
                )
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                SmartBallPulseFooter(context)
            }
            SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->
                layout.d0(false)
                    .h(true)
                    .g0(true)
                    .b(false)
                    .k(false)
            }
            // Toast 框架
            ToastUtils.init(application, ToastStyle())
            ToastUtils.setDebugMode(false)
            ToastUtils.setInterceptor(ToastLogInterceptor())
            // This configures the blankj toast maker, separate from the hjq ToastUtils above,
            // placing it at the bottom and raised by 100 dp converted to pixels for the current
            // density.
            com.blankj.utilcode.util.ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, ConvertUtils.dp2px(100f))
            CrashHandler.register(application)
            ActivityManager.getInstance().init(application)

            // 初始化网络请求框架
            val okHttpClientBuilder = OkHttpClient.Builder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
            // into() installs this configuration globally, so it has to run before any request is
            // made; the client gives up after 5000 ms of connecting, reading or writing.
            EasyConfig.with(okHttpClientBuilder.build())
                .setLogEnabled(false) // 关闭请求日志
                .setServer(RequestServer.getInstance()) // 设置服务器配置
                .setHandler(RequestHandler(application)) // 设置请求异常处理策略
                .setRetryCount(3) // 设置请求重试次数
                .setRetryTime(500) // 设置请求重试时间
                .setInterceptor(object : IRequestInterceptor {
                    // Called for every request before it is sent; it only adds headers and leaves
                    // params untouched.
                    override fun interceptArguments(
                        httpRequest: HttpRequest<*>,
                        params: HttpParams,
                        headers: HttpHeaders
                    ) {
                        // Read once so the sign and the cur_time header carry the same timestamp;
                        // reading the clock twice could make the two disagree by a millisecond or
                        // more.
                        val curTime = System.currentTimeMillis()
                        // 签名：盐值 + 设备 ID + 时间戳 的 MD5（大写）
                        val sign = EncryptUtils.encryptMD5ToString("SIGN_SALT_PLACEHOLDER" + DeviceUtils.getUniqueDeviceId() + curTime)
                            .uppercase(Locale.ROOT)
                        // The app_id, version and language_id headers come straight from string
                        // resources, so they follow whatever values the build's resources carry.
                        headers.put("app_id", getInstance().getString(R.string.app_id))
                        headers.put("channel_code", getChannelName())
                        headers.put("cur_time", curTime.toString())
                        // This id is the same DeviceUtils.getUniqueDeviceId() value folded into the sign above.
                        // Both must stay in step, or the sign will not match.
                        headers.put("device_id", DeviceUtils.getUniqueDeviceId())
                        headers.put("mob_mfr", Build.MANUFACTURER)
                        headers.put("mobmodel", DeviceUtils.getModel())
                        headers.put("package_name", AppUtils.getAppPackageName())
                        // The sign is the MD5 hex digest of the salt, the device id and the
                        // millisecond timestamp joined as text, upper-cased with Locale.ROOT so
                        // the result never depends on the device locale.
                        headers.put("sign", sign)
                        headers.put("sysrelease", Build.VERSION.RELEASE)
                        headers.put("version", getInstance().getString(R.string.app_version_code))
                        headers.put("sys_platform", "2")
                        headers.put("language_id", getInstance().getString(R.string.language_id))
                        // Unlike language_id, this reflects the locale MultiLanguages currently
                        // applies, for example "en" after the English branch above and "pt" after
                        // the Portuguese one.
                        headers.put(
                            "language_code",
                            MultiLanguages.getAppLanguage(getInstance()).language
                        )

                        val timezone = TimeZone.getDefault()
                        headers.put("timezone_id", timezone.id)
                        // Uses the short, non-daylight display name of the default zone, rendered
                        // in the device's default locale.
                        headers.put("timezone_name", timezone.getDisplayName(false, TimeZone.SHORT))

                        // Read from the default SharedPreferences on every request, so a token
                        // saved after login is sent without rebuilding the HTTP client.
                        headers.put("token", SPUtils.getInstance().getString("token"))
                    }
                })
                .into()

            // May be null, in which case no network monitoring is registered and mobileStatus
            // stays at 0.
            val connectivityManager =
                ContextCompat.getSystemService(application, ConnectivityManager::class.java)
            // The callback follows the system default network, so a switch between Wi-Fi and
            // cellular fires onAvailable for the newly chosen network.
            connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {

                    // 检查是否是有效的网络连接
                    val capabilities = appApplication.getSystemService(Context.CONNECTIVITY_SERVICE).let {
                        it as? ConnectivityManager
                    }
                    val networkCapabilities = capabilities?.getNetworkCapabilities(network)
                    // Only validated networks update the status; the cellular test runs first, so
                    // a network reporting both transports counts as 1, and one with neither, such
                    // as Ethernet, leaves the value unchanged.
                    if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true) {
                        when {
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                setMobileStatus(1)
                            }

                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                setMobileStatus(0)
                            }
                        }
                    }
                }

                override fun onLost(network: Network) {
                }
            })
        }
    }

    /**
     * multiDex 分包方案
     */
    override fun attachBaseContext(base: Context?) {
        // Wrapping the base context lets resources resolve in the chosen app language from the
        // start; MultiDex is installed here, before onCreate, so classes from secondary dex files
        // can load during initSdk.
        super.attachBaseContext(
            MultiLanguages.attach(base)
        )
        MultiDex.install(this)
    }

    /**
     * Forwards memory pressure to Glide so it can release its in-memory caches.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }

    /**
     * Passes the level through so Glide can trim its caches according to how severe the pressure
     * is.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).onTrimMemory(level)
    }

    @Log("启动耗时")
    override fun onCreate() {

        super.onCreate()

        // All SDK setup runs synchronously inside onCreate, so its cost adds directly to app
        // launch time.
        initSdk(this)

    }
}
