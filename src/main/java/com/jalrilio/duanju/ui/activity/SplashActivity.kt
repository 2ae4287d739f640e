/*
 * Runs the launch screen: it counts launches, records a deadline one day ahead on the first
 * launch, clears a stored cloud URL that fails validation, and then opens HomeActivity. Two routes
 * lead to goHome: the callback passed to FunUtil.initConfig and this class's own run(), which is
 * posted 3000 ms after initData. On every creation, googleCloudMessage copies push extras from the
 * launch intent into SPUtils and uploads the FCM token when it has changed.
 */
package com.jalrilio.duanju.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SPUtils
import com.jalrilio.duanju.BuildConfig
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.UpdatePushTokenApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.MLog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.widget.view.SlantedTextView
import java.util.HashMap
import java.util.Locale

class SplashActivity : AppActivity(), Runnable {

    private val debugView: SlantedTextView? by lazy { findViewById(R.id.iv_splash_debug) }
    private val textView: AppCompatTextView? by lazy { findViewById(R.id.iv_splash_name) }

    /**
     * Set to true only when the stored launch_count is still 0, and it is never reset here.
     */
    var isFirstStart: Boolean = false



    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR) // 隐藏状态栏和导航栏
    }

    override fun initActivity() {
        // 如果当前 Activity 不是任务栈中的根 Activity
        if (!isTaskRoot) {
            // 则判断当前 Activity 是否是启动页
            val intent: Intent? = intent
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                Intent.ACTION_MAIN == intent.action) {
                // 不初始化基类框架，避免 APP 肌肉记忆重启
                finish()
                return
            }
        }
        super.initActivity()
    }


    override fun initData() {

        debugView?.let {
            it.setText(BuildConfig.BUILD_TYPE.uppercase(Locale.getDefault()))
            // 判断当前是否为调试模式
            if (BuildConfig.DEBUG) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
        }
        // 获取启动的次数
        val launchCount: Int = SPUtils.getInstance().getInt("launch_count", 0)
        // A stored count of 0 means this is the first launch. Only that launch writes cout_down as
        // the current time plus 86,400,000 ms, so later launches keep the first deadline. The
        // count itself rises by one on every launch.
        if (launchCount == 0) {
            isFirstStart = true
           //24小时
            SPUtils.getInstance().put("cout_down", System.currentTimeMillis() + 86400 * 1000  , false)
        }

        // 保存本次启动的次数
        SPUtils.getInstance().put("launch_count", launchCount + 1, false)

        val url = SPUtils.getInstance().getString("cloud_url")

        // An empty value is left alone. A non-empty value that FunUtil.isValidUrl rejects is
        // overwritten with "".
        if (!TextUtils.isEmpty(url)) {
            val isUrl = FunUtil.isValidUrl(url)
            if (!isUrl) {
                SPUtils.getInstance().put("cloud_url", "", false)
            }
        }

        // 在启动页间隔一定时间跳转
        showDialog()
        // Whichever of this callback or the delayed run() comes first calls goHome.
        FunUtil.initConfig(this) {
            goHome()
        }

        // This is the fallback: if initConfig has not called back within 3 seconds, run() goes
        // home anyway.
        postDelayed(this, 3000L)
    }

    /**
     * The back press is swallowed, so the user cannot leave the splash before goHome runs.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // 不做任何处理
    }

    override fun initView() {

        textView?.setOnClickListener { }

    }

    override fun run() {
        goHome()
    }

    /**
     * 跳转到主页
     */
    fun goHome() {
        hideDialog()

        // Cancels the pending 3-second run() so it does not call goHome a second time once the
        // config callback has already done so.
        removeCallbacks(this)

            HomeActivity.startFragment(this)
            finish()

    }

    /**
     * Reads push fields from the launch intent extras and stores them, then checks the FCM token
     * against the last token sent to the server.
     */
    fun googleCloudMessage() {
        MLog.info("===============>>>>  GoogleCloudMessage")
        val bundle: Bundle? = intent.extras

        bundle?.apply {
            val map = HashMap<String, String?>()
            for (key in keySet()) {
                MLog.info("FirebaseApp  Key: $key Value: ${intent.extras?.getString(key)}" )
            }
            if (containsKey("data_type")) {
                map["push_id"] = getString("push_id")
                // data_type 1 视频 2 商品
                map["data_type"] = getString("data_type")
                // For any data_type other than "1" or "2", only push_id and data_type are saved.
                when (getString("data_type")) {
                    "1" -> {
                        map["vod_id"] = getString("vod_id")
                        map["collection"] = getString("collection")
                        map["collection_id"] = getString("collection_id")
                    }
                    "2" -> {
                        map["goods_id"] = getString("goods_id")
                    }
                }

                // The map is saved as its toString form, such as {push_id=7, data_type=2,
                // goods_id=3}. Keys that were missing from the extras appear as null.
                SPUtils.getInstance().put("cloud_message", map.toString(), false)
                MLog.d("FirebaseApp Message data payload: ${map.toString()}" )
            }
        }

        Firebase.messaging.token
            .addOnCompleteListener(OnCompleteListener<String?> { task ->
                if (!task.isSuccessful) {
                    MLog.info("========>>>>FirebaseApp Fetching FCM registration token failed " + task.exception    )

                    return@OnCompleteListener
                }

                // The token is uploaded only when a non-empty "token" is already stored. Otherwise
                // the FCM result is ignored.
                if (!TextUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
                    // Get new FCM registration token
                    val token: String? = task.result


                    // The upload is skipped when this token equals the stored device_token.
                    if (SPUtils.getInstance()
                            .getString("device_token") != token
                    ) {
                        EasyHttp.post(this@SplashActivity)
                            .api(
                                UpdatePushTokenApi()
                                    .setDevice_token(token!!)
                            )
                            .request(object : HttpCallbackProxy<HttpData<Any?>>(this@SplashActivity) {
                                override fun onHttpSuccess(result: HttpData<Any?>) {
                                    if (result.isRequestSuccess()) {
                                        // device_token is saved only after a successful response,
                                        // so a failed upload is tried again on the next launch.
                                        SPUtils.getInstance().put("device_token", token, false)
                                    }
                                }
                            })
                    }

                    MLog.info("==========>>>>FirebaseApp FCM registration Token:" + token)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MLog.info("============>>>> onCreate ")
        // Runs after super.onCreate, which means the intent extras are read on every creation of
        // this activity.
        googleCloudMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
