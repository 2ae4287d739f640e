/*
 * Singleton ad state. loadAds records the stored ad config as JSON, and checkAdConfig compares the
 * current config with that record. showRewardAd answers every request through the callback on the
 * main thread, checking first that the activity is still alive.
 */
package com.jalrilio.duanju.other

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.jalrilio.duanju.http.api.AdConfigApi
import com.yk.e.`object`.AdInfo

/**
 * Ads through the ad SDK stand-in, which fills no ad: a reward ad always reports onAdFail.
 */
object Admanager {

    /** The stored ad config the ads were last loaded for. */
    private var loadedConfig: String? = null

    fun initialize(callback: () -> Unit) {
        // Calls back at once, on the caller's thread.
        callback()
    }

    fun loadAds(activity: Activity) {
        loadedConfig = Gson().toJson(MineSpUtils.getAdConfig())
    }

    /** true when the stored ad config changed since loadAds, so the ads must be reloaded. */
    fun checkAdConfig(cb: (Boolean) -> Unit) {
        // Compares JSON text: before any loadAds, loadedConfig is null, so this reports true; the
        // same config on both sides reports false.
        cb(Gson().toJson(MineSpUtils.getAdConfig()) != loadedConfig)
    }

    fun showRewardAd(
        activity: Activity,
        adPosition: AdConfigApi.AdPosition,
        vodId: Int,
        collectionOrder: Int,
        callback: AdCallBack
    ) {
        // Posted, so the callback never runs inside showRewardAd's own call, and it is dropped if
        // the activity finished in the meantime.
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing && !activity.isDestroyed) {
                callback.onAdFail(adPosition.ad_type, "No ad available")
            }
        }
    }

    /**
     * Only onAdFail is called in this object, but implementers must still supply every method.
     */
    interface AdCallBack {
        fun onAdShow(info: AdInfo?)
        fun onAdVideoCache()
        fun onAdVideoComplete()
        fun onReward(reward: String?)
        fun onAdFail(adType: Int, msg: String?)
        fun onAdClose()
        fun onAdClick()
    }
}
