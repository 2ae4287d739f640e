/*
 * Each report method packs its values into a JSON object and sends it with StatsApi through send,
 * tagged with the event name and series id. Sends are bound to FunUtil.appOwner and are
 * fire-and-forget: nothing is returned and a failure is only logged.
 */
package com.jalrilio.duanju.other

import android.content.Context
import com.google.gson.Gson
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.StatsApi
import com.jalrilio.duanju.http.model.HttpData

/**
 * Play statistics, sent to /api/stats/report. Reports are bound to the app, not the screen, so
 * one sent as a screen closes still arrives.
 */
object StatsUtil {

    private const val TAG = "StatsUtil"
    private val gson = Gson()

    /**
     * mapOf keeps argument order, so the JSON lists keys as passed, e.g.
     * {"collection_id":5,"episode":2,...}; with no pairs it is {}.
     */
    private fun send(event: String, vodId: Int, vararg values: Pair<String, Any>) {
        EasyHttp.post(FunUtil.appOwner)
            .api(StatsApi(event, vodId, gson.toJson(mapOf(*values))))
            .request(object : OnHttpListener<HttpData<Any?>> {
                // A reply carrying a failed code is ignored as well.
                override fun onHttpSuccess(result: HttpData<Any?>) {
                }

                override fun onHttpFail(throwable: Throwable) {
                    MLog.w(TAG, "$event not sent: ${throwable.message}")
                }
            })
    }

    /**
     * cached goes out as 1 or 0, not as a JSON boolean.
     */
    fun reportFirstFrame(
        activity: AppActivity, vodId: Int, collectionId: Int, episode: Int,
        firstFrameMs: Long, cached: Boolean, source: Int
    ) = send(
        "first_frame", vodId, "collection_id" to collectionId, "episode" to episode,
        "ms" to firstFrameMs, "cached" to (if (cached) 1 else 0), "source" to source
    )

    /** kind 1 = swiped away, 2 = left for the detail screen. */
    fun reportPlayDuration(activity: AppActivity, kind: Int, vodId: Int, collectionId: Int, seconds: Int) =
        send("play_duration", vodId, "kind" to kind, "collection_id" to collectionId, "seconds" to seconds)

    /**
     * Only the error text goes along with the series id.
     */
    fun reportPlayError(vodId: Int, error: String) = send("play_error", vodId, "error" to error)

    fun recordVodInfo(vodId: Int, name: String, theme: String) =
        send("vod_info", vodId, "name" to name, "theme" to theme)

    /**
     * All times are whole seconds: the position in the episode, the time watched and the episode's
     * length.
     */
    fun recordWatchTime(
        context: Context, vodId: Int, collectionId: Int, order: Int,
        positionSec: Int, watchedSec: Int, durationSec: Int
    ) = send(
        "watch_time", vodId, "collection_id" to collectionId, "order" to order,
        "position" to positionSec, "watched" to watchedSec, "duration" to durationSec
    )
}
