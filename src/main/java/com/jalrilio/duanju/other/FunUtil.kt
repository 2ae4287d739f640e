/*
 * Wraps the app's server calls and what follows from them: start-up config, device login, profile,
 * ad config and series detail, plus image and number helpers. Every call goes through request,
 * which posts with EasyHttp under a LifecycleOwner and reduces the reply to its data or null, so
 * callers only test for null. Results land in SPUtils and MineSpUtils. The stored token is the
 * shared state: saveUser writes it, and autoLogin and initApp read it.
 */
package com.jalrilio.duanju.other

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.http.api.AdConfigApi
import com.jalrilio.duanju.http.api.InitApi
import com.jalrilio.duanju.http.api.LoginApi
import com.jalrilio.duanju.http.api.UserApi
import com.jalrilio.duanju.http.api.UserInfoBean
import com.jalrilio.duanju.http.api.VodDetailApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.ui.activity.GoodsActivity
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.greenrobot.eventbus.EventBus
import okhttp3.Request
import java.util.Locale

object FunUtil {

    private const val TAG = "FunUtil"

    /** A lifecycle that never ends, for requests whose answer matters after their screen closes. */
    internal val appOwner: LifecycleOwner = object : LifecycleOwner {
        // Observers are dropped and the state is always RESUMED, so no lifecycle event ever
        // reaches a request bound here.
        override val lifecycle: Lifecycle = object : Lifecycle() {
            override fun addObserver(observer: LifecycleObserver) {}
            override fun removeObserver(observer: LifecycleObserver) {}
            override val currentState: State get() = State.RESUMED
        }
    }

    /** Sends api and hands its data (null on failure or a failed code) to cb. Reified, so the listener names T for Gson. */
    private inline fun <reified T> request(owner: LifecycleOwner, api: IRequestApi, crossinline cb: (T?) -> Unit) {
        // A transport failure and a reply with a failed code both log the endpoint and give cb
        // null, so cb sees data only on full success.
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<HttpData<T>> {
            override fun onHttpSuccess(result: HttpData<T>) {
                if (!result.isRequestSuccess()) MLog.w(TAG, "${api.api}: ${result.getCode()} ${result.getMessage()}")
                cb(if (result.isRequestSuccess()) result.getData() else null)
            }

            override fun onHttpFail(throwable: Throwable) {
                MLog.w(TAG, "${api.api}: ${throwable.message}")
                cb(null)
            }
        })
    }

    fun isValidUrl(url: String): Boolean = url.toHttpUrlOrNull() != null

    /** Loads the start-up config; calls back once, on the main thread, while the activity lives. */
    fun initConfig(activity: AppActivity, callback: () -> Unit) {
        // A failed request still reaches the callback with a null bean, so start-up never waits on
        // the config.
        request<InitApi.Bean>(activity, InitApi()) { bean ->
            if (bean != null) {
                val sp = SPUtils.getInstance()
                sp.put("is_show_tab", bean.isShowTab, false)
                sp.put("order_buy_type", bean.orderBuyType, false)
                sp.put("p2p_enable", bean.p2pEnable, false)
                // A promotion is stored once per series: HomeActivity clears it after showing it.
                val sem = bean.semInfo
                // sem_vod_id keeps the last id after the promotion is cleared, and that is what
                // stops the same series being stored again; a vod_id of 0 is never stored, as it
                // equals the default.
                if (sem != null && sem.vod_id != sp.getInt("sem_vod_id", 0)) {
                    sp.put("sem_vod_id", sem.vod_id, false)
                    MineSpUtils.setSemInfo(sem)
                }
            }
            // Not once the activity is on its way out (e.g. the splash already left by its 3-s fallback).
            if (!activity.isFinishing) callback()
        }
    }

    /** Opens a push payload stored by the splash ("{data_type=1, vod_id=3, ...}"), once. */
    fun initHome(activity: HomeActivity) {
        val sp = SPUtils.getInstance()
        val message = sp.getString("cloud_message")
        if (message.isEmpty()) return
        // Cleared with commit true before parsing, so a payload that opens nothing is not tried
        // again on the next start.
        sp.put("cloud_message", "", true)
        // Parses a Map.toString text: braces trimmed, entries split on ", ", each split at its
        // first "=", and pairs without "=" or with the value null dropped; "{data_type=1,
        // vod_id=3, collection_id=null}" gives data_type 1 and vod_id 3.
        val map = message.trim('{', '}').split(", ")
            .map { it.split("=", limit = 2) }
            .filter { it.size == 2 && it[1] != "null" }
            .associate { it[0] to it[1] }
        // Type 1 needs a numeric vod_id or nothing opens, and collection_id falls back to 0; type
        // 2 opens the goods page; any other type is ignored.
        when (map["data_type"]) {
            "1" -> {
                val vodId = map["vod_id"]?.toIntOrNull() ?: return
                val collectionId = map["collection_id"]?.toIntOrNull() ?: 0
                HomeVodDetailActivity.start(activity, vodId, false, collectionId, 0L, false, false)
            }
            "2" -> GoodsActivity.start(activity, map["goods_id"] ?: "")
        }
    }

    /** Stores the token, account, coins and profile of a logged-in user. */
    fun saveUser(user: UserInfoBean, account: String? = null) {
        // A null or empty token keeps the stored one and a null account keeps the stored account;
        // the coin counts are always overwritten, in SPUtils and through AppApplication.
        val sp = SPUtils.getInstance()
        if (!user.token.isNullOrEmpty()) sp.put("token", user.token, true)
        if (account != null) sp.put("account", account, true)
        sp.put("gold_coin", user.gold_coin, true)
        sp.put("give_coin", user.give_coin, true)
        AppApplication.setGoldCoin(user.gold_coin)
        AppApplication.setGiveCoin(user.give_coin)
        MineSpUtils.setUserInfo(user)
    }

    /**
     * Success means the reply held user_info: it is saved with the returned account and
     * RefreshUserEvent is posted before cb(true); otherwise nothing is stored and cb gets false.
     */
    private fun login(owner: LifecycleOwner, cb: (Boolean) -> Unit) {
        request<LoginApi.Bean>(owner, LoginApi()) { bean ->
            val user = bean?.user_info
            if (user != null) {
                saveUser(user, bean.account)
                EventBus.getDefault().post(RefreshUserEvent())
            }
            cb(user != null)
        }
    }

    /** Logs in by device when no token is stored; cb(true) once a token is stored. */
    fun autoLogin(activity: AppActivity, cb: (Boolean) -> Unit) {
        // Any stored token counts as logged in; it is not checked with the server.
        if (SPUtils.getInstance().getString("token").isNotEmpty()) {
            cb(true)
        } else {
            login(activity, cb)
        }
    }

    /** Logs in again to get or refresh the token and the user data; cb always fires. */
    fun updateUtility(activity: HomeActivity, cb: (Boolean) -> Unit) {
        // Bound to appOwner rather than the activity, so the reply is not tied to HomeActivity's
        // lifecycle.
        login(appOwner, cb)
    }

    /** Runs before the first feed load: refreshes the profile and fetches a missing ad config. */
    fun initApp(activity: AppActivity) {
        // The ad config is fetched only when none is cached or the cached JSON is unreadable; a
        // cached one is not refreshed here.
        if (MineSpUtils.getAdConfig() == null) loadAdConfig(activity)
        if (SPUtils.getInstance().getString("token").isNotEmpty()) {
            request<UserInfoBean>(activity, UserApi(0)) { user -> if (user != null) saveUser(user) }
        }
    }

    fun loadAdConfig(activity: AppActivity) {
        request<AdConfigApi.Bean>(activity, AdConfigApi()) { bean ->
            if (bean != null) MineSpUtils.setAdConfig(bean)
        }
    }

    /** The series detail; when the Boolean is true the bean is not null. */
    fun getVodDetail(activity: AppActivity, vodId: Int, cb: (Boolean, VodItemBean?) -> Unit) {
        request<VodItemBean>(activity, VodDetailApi(vodId)) { bean -> cb(bean != null, bean) }
    }

    /** Downloads and decodes the image off the main thread, then calls back on it (not after the activity ends). */
    fun preloadImage(context: Context, url: String, cb: (Drawable) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        // A synchronous call on EasyHttp's OkHttp client in a plain thread; a failed status, an
        // undecodable body or any exception gives a null bitmap and then no callback at all.
        Thread {
            val bitmap = try {
                EasyConfig.getInstance().client.newCall(Request.Builder().url(url).build()).execute()
                    .use { response -> if (response.isSuccessful) BitmapFactory.decodeStream(response.body?.byteStream()) else null }
            } catch (e: Exception) {
                MLog.w(TAG, "image $url: ${e.message}")
                null
            }
            if (bitmap != null) {
                main.post {
                    // The activity is checked when the post runs, not when the download began; a
                    // context that is not an Activity always gets the drawable.
                    if (context !is Activity || !context.isFinishing && !context.isDestroyed) {
                        cb(BitmapDrawable(context.resources, bitmap))
                    }
                }
            }
        }.start()
    }

    /** 999 → "999", 1234 → "1.2K", 2500000 → "2.5M". */
    fun formatCount(count: Int): String = when {
        // Negative counts take this branch and print unchanged; 1000 formats as "1.0K" and the
        // replace trims it to "1K", and 10000 likewise becomes "10K".
        count < 1000 -> count.toString()
        count < 1_000_000 -> String.format(Locale.US, "%.1fK", count / 1000.0).replace(".0K", "K")
        else -> String.format(Locale.US, "%.1fM", count / 1_000_000.0).replace(".0M", "M")
    }

    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url)
            .placeholder(R.drawable.bg_home_detail_recommend_img)
            .error(R.drawable.bg_home_detail_recommend_img)
            .into(imageView)
    }

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
