/*
 * Holds the feed's paging state and sends the like, collect, feed and error-report requests.
 * sendRequest wraps EasyHttp with an optional toast, and sendToggle builds on it to undo
 * optimistic view changes on failure. The view model's methods only choose the request and what to
 * change in the bean on success. Answers arrive in the callback, which updates page, the LiveData
 * and isLoadingMore.
 */
package com.jalrilio.duanju.ui.viewmodel

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.ErrorReportApi
import com.jalrilio.duanju.http.api.VodCollectApi
import com.jalrilio.duanju.http.api.VodLikeApi
import com.jalrilio.duanju.http.api.VodRecommendApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends [request] without the loading dialog. [cb] gets the answer (its code may be a failure), or null when
 * nothing came back. Unless [quiet], a failure is shown as a toast.
 */
internal inline fun <reified T> sendRequest(
    activity: AppActivity, owner: LifecycleOwner, request: IRequestApi, quiet: Boolean = false,
    crossinline cb: (HttpData<T>?) -> Unit
) {
    EasyHttp.post(owner).api(request).request(object : HttpCallbackProxy<HttpData<T>>(activity) {
        // Overriding both hooks with nothing is how the loading dialog is kept away.
        override fun onHttpStart(api: IRequestApi) {}
        override fun onHttpEnd(api: IRequestApi) {}
        override fun onHttpSuccess(result: HttpData<T>) {
            // A reply with a failure code still reaches cb after the toast, so cb must check
            // isRequestSuccess itself.
            if (!quiet && !result.isRequestSuccess()) activity.toast(result.getMessage())
            cb(result)
        }

        override fun onHttpFail(throwable: Throwable) {
            // The proxy's own failure handling runs only when not quiet; cb gets null either way.
            if (!quiet) super.onHttpFail(throwable)
            cb(null)
        }
    })
}

/**
 * A like or collect toggle whose views already show the new state: on success [done] updates the bean; on
 * failure the views show [wasOn] and [count] again and [failed] runs.
 */
internal fun sendToggle(
    activity: AppActivity, owner: LifecycleOwner, request: IRequestApi, wasOn: Boolean, count: Int,
    iv: ImageView?, tv: TextView?, onIcon: Int, offIcon: Int, failed: () -> Unit = {}, done: () -> Unit
) {
    sendRequest<Any?>(activity, owner, request) {
        // A null reply counts as failure, so the views are reset after network errors too.
        if (it?.isRequestSuccess() == true) {
            done()
        } else {
            // For example, liking at 10 shows 11 and the filled icon at once; a failure puts back
            // 10 and the plain icon.
            iv?.setImageResource(if (wasOn) onIcon else offIcon)
            tv?.text = FunUtil.formatCount(count)
            failed()
        }
    }
}

class HomeViewModel : ViewModel() {

    /** Each value is one page of the feed. */
    val recommendList = MutableLiveData<List<VodRecommendBean>>()

    /** 1 = first page loaded, 2 = first page failed. */
    val loadState = MutableLiveData<Int>()

    /**
     * Nothing in this class sets it; every answer or failure of a feed request clears it.
     */
    val isLoadingMore = AtomicBoolean(false)

    /**
     * The last page that came back with items; 0 before any.
     */
    private var page = 0

    fun loadRecommendList(refresh: Boolean, activity: AppActivity, owner: LifecycleOwner) {
        if (refresh) page = 0
        // A refresh asks for page 1; after three pages with items, the next load asks for page 4.
        val pn = page + 1
        sendRequest<List<VodRecommendBean>>(activity, owner, VodRecommendApi(pn), true) {
            isLoadingMore.set(false)
            val list = it?.getData()
            // A failed load keeps page, so a retry asks for the same page again; loadState only
            // changes on a refresh.
            if (it?.isRequestSuccess() != true || list == null) {
                if (refresh) loadState.value = 2
                return@sendRequest
            }
            if (refresh) loadState.value = 1
            // An empty page is the end of the feed: the next request asks for the same page again.
            if (list.isNotEmpty()) {
                page = pn
                recommendList.value = list
            }
        }
    }

    fun addLike(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, ivLike: ImageView?, tvLikeCount: TextView?) =
        like(activity, owner, bean, 1, ivLike, tvLikeCount)

    fun cancelLike(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, ivLike: ImageView?, tvLikeCount: TextView?) =
        like(activity, owner, bean, 0, ivLike, tvLikeCount)

    private fun like(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, status: Int, iv: ImageView?, tv: TextView?) =
        sendToggle(
            activity, owner, VodLikeApi(bean.id, bean.show_collection_id, status), bean.is_like == 1, bean.like_count,
            iv, tv, R.drawable.ic_home_like_selector, R.drawable.ic_home_like
        ) {
            bean.is_like = status
            // Status 1 adds one and status 0 takes one away; for example, 10 becomes 11 on a like.
            bean.like_count += if (status == 1) 1 else -1
        }

    fun addCollect(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, ivCollect: ImageView?, tvCollectCount: TextView?) =
        collect(activity, owner, bean, 1, ivCollect, tvCollectCount)

    fun cancelCollect(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, ivCollect: ImageView?, tvCollectCount: TextView?) =
        collect(activity, owner, bean, 0, ivCollect, tvCollectCount)

    private fun collect(activity: AppActivity, owner: LifecycleOwner, bean: VodRecommendBean, status: Int, iv: ImageView?, tv: TextView?) =
        sendToggle(
            activity, owner, VodCollectApi(bean.id, status), bean.is_collect == 1, bean.collect_count,
            iv, tv, R.drawable.ic_home_collect_selector, R.drawable.ic_home_collect
        ) {
            bean.is_collect = status
            bean.collect_count += if (status == 1) 1 else -1
            // Posted after the bean changes, with 1 for collected and 2 for removed.
            EventBus.getDefault().post(RefreshCollectionEvent(bean.id, if (status == 1) 1 else 2))
        }

    fun reportError(activity: AppActivity, owner: LifecycleOwner, type: Int, code: String, msg: String, vodId: Int, episode: Int) =
        sendRequest<Any?>(activity, owner, ErrorReportApi(type, code, msg, vodId, episode), true) {}
}
