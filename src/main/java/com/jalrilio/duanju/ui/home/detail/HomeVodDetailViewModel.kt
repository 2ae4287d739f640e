/*
 * Holds the LiveData and shared flags that the episode screen observes, and sends that screen's
 * series, episode, unlock, collect, like and error-report requests. Each method takes the activity
 * and a lifecycle owner for sendRequest or sendToggle and turns the response into a LiveData value
 * or an EventBus event. loadVodDetail publishes the detail before its status. retryLoad,
 * unlockCollection and loadCollectionInfo publish only through their own LiveData, so the screen
 * can tell a first load from a refresh, an unlock or a single episode's info.
 */
package com.jalrilio.duanju.ui.home.detail

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.SPUtils
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.ErrorReportApi
import com.jalrilio.duanju.http.api.VodCollectApi
import com.jalrilio.duanju.http.api.VodCollectionInfoApi
import com.jalrilio.duanju.http.api.VodDetailApi
import com.jalrilio.duanju.http.api.VodLikeApi
import com.jalrilio.duanju.http.api.VodUnlockApi
import com.jalrilio.duanju.other.AppUtils
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.other.RefreshLikeEvent
import com.jalrilio.duanju.other.RefreshUserEvent
import com.jalrilio.duanju.ui.home.bean.GoldOrAdLockBean
import com.jalrilio.duanju.ui.home.bean.VodCollectionBean
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.event.HomeVodDetailAdDownEndEvent
import com.jalrilio.duanju.ui.home.event.VodCollectionEvent
import com.jalrilio.duanju.ui.viewmodel.sendRequest
import com.jalrilio.duanju.ui.viewmodel.sendToggle
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class HomeVodDetailViewModel : ViewModel() {

    /** 1 = loaded, 2 = failed. */
    val statusLiveData = MutableLiveData<Int>()
    /**
     * This is set only by a successful loadVodDetail, and always before statusLiveData turns 1.
     */
    val detailLiveData = MutableLiveData<VodItemBean?>()
    /**
     * Carries the position passed to loadCollectionInfo together with the episode fetched for it.
     */
    val collectionLiveData = MutableLiveData<VodCollectionEvent>()
    /**
     * This is filled only by retryLoad, never by the first load.
     */
    val collectionListLiveData = MutableLiveData<VodItemBean?>()

    /** The episodes an unlock opened; null when it failed. */
    val unlockLiveData = MutableLiveData<GoldOrAdLockBean?>()

    /** Set when an unlock lacks coins. */
    val goldBuyLiveData = MutableLiveData<Void?>()

    /** 1 = in picture-in-picture, 2 = left it. */
    val pipState = AtomicInteger(0)

    /** Set when the collect state changed on another screen. */
    val collectStatus = AtomicBoolean(false)

    /** [recommend] is the feed item the screen already plays; the detail replaces it either way. */
    fun loadVodDetail(activity: AppActivity, owner: LifecycleOwner, vodId: Int, recommend: VodRecommendBean?) {
        // A successful response that carries data publishes the detail first, so an observer of
        // status 1 finds it already set. Any failure publishes only 2 and leaves the previous
        // detail in place.
        sendRequest<VodItemBean>(activity, owner, VodDetailApi(vodId), true) {
            val bean = it?.getData()
            if (it?.isRequestSuccess() == true && bean != null) {
                detailLiveData.value = bean
                statusLiveData.value = 1
            } else {
                statusLiveData.value = 2
            }
        }
    }

    /** Reloads the lock flags. */
    fun retryLoad(activity: AppActivity, owner: LifecycleOwner, vodId: Int, loading: RelativeLayout?) {
        sendRequest<VodItemBean>(activity, owner, VodDetailApi(vodId)) {
            // The loading view is hidden whatever the outcome. A failed reload publishes nothing
            // else.
            loading?.visibility = View.GONE
            val bean = it?.getData()
            if (it?.isRequestSuccess() == true && bean != null) collectionListLiveData.value = bean
        }
    }

    /** type 1 = open-all or VIP, 2 = after a watched ad, 3 = the ad failed to show. */
    fun unlockCollection(
        activity: AppActivity, owner: LifecycleOwner, type: Int, vodId: Int, bean: VodCollectionBean, loading: RelativeLayout?
    ) {
        // The request names the series, the episode's own id and the unlock type.
        sendRequest<GoldOrAdLockBean>(activity, owner, VodUnlockApi(vodId, bean.id, type), true) {
            loading?.visibility = View.GONE
            val data = it?.getData()
            when {
                // The coin-shortage code is checked before success. Its emitted null value is
                // itself the signal to offer a coin purchase.
                it?.getCode() == VodUnlockApi.CODE_NOT_ENOUGH_COINS -> goldBuyLiveData.value = null
                it?.isRequestSuccess() == true && data != null -> {
                    // Ad unlocks count towards today's cap (collection_ad_num, stored by the detail screen).
                    if (type != 1 && ++AppUtils.todayAdCount >= SPUtils.getInstance().getInt("collection_ad_num")) {
                        EventBus.getDefault().post(HomeVodDetailAdDownEndEvent())
                    }
                    // The opened episodes are published before RefreshUserEvent is posted, so the
                    // screen can unlock them while user data refreshes.
                    unlockLiveData.value = data
                    EventBus.getDefault().post(RefreshUserEvent())
                }
                else -> {
                    // The server's ad-limit code ends ad unlocks just as reaching the local cap
                    // does. Null in unlockLiveData then tells the screen that the unlock failed.
                    if (it?.getCode() == VodUnlockApi.CODE_AD_LIMIT) EventBus.getDefault().post(HomeVodDetailAdDownEndEvent())
                    it?.getMessage()?.let { msg -> activity.toast(msg) }
                    unlockLiveData.value = null
                }
            }
        }
    }

    /**
     * A failed or empty response publishes nothing, so the episode at position keeps its old data.
     */
    fun loadCollectionInfo(activity: AppActivity, owner: LifecycleOwner, vodId: Int, collectionId: Int, position: Int) {
        sendRequest<VodCollectionBean>(activity, owner, VodCollectionInfoApi(vodId, collectionId), true) {
            val bean = it?.getData()
            if (it?.isRequestSuccess() == true && bean != null) collectionLiveData.value = VodCollectionEvent(position, bean)
        }
    }

    /**
     * Status 1 means collect and 0 means uncollect; both go through collect.
     */
    fun addVodCollect(activity: AppActivity, owner: LifecycleOwner, bean: VodItemBean, iv: ImageView?, tv: TextView?) =
        collect(activity, owner, bean, 1, iv, tv)

    fun removeVodCollect(activity: AppActivity, owner: LifecycleOwner, bean: VodItemBean, iv: ImageView?, tv: TextView?) =
        collect(activity, owner, bean, 0, iv, tv)

    /**
     * sendToggle gets the current collect flag and count, the view pair and the two collect icons.
     * The last block moves the bean to the new state and tells other screens through
     * RefreshCollectionEvent (1 collected, 2 uncollected).
     */
    private fun collect(activity: AppActivity, owner: LifecycleOwner, bean: VodItemBean, status: Int, iv: ImageView?, tv: TextView?) =
        sendToggle(
            activity, owner, VodCollectApi(bean.id, status), bean.is_collect == 1, bean.collect_count,
            iv, tv, R.drawable.ic_home_collect_selector, R.drawable.ic_home_collect
        ) {
            bean.is_collect = status
            bean.collect_count += if (status == 1) 1 else -1
            EventBus.getDefault().post(RefreshCollectionEvent(bean.id, if (status == 1) 1 else 2))
        }

    /**
     * Adding a like takes the series id from the caller, while removing one uses the episode's own
     * vod_id.
     */
    fun addVodLike(activity: AppActivity, owner: LifecycleOwner, vodId: Int, bean: VodCollectionBean, iv: ImageView?, tv: TextView?) =
        like(activity, owner, vodId, bean, 1, iv, tv)

    fun removeVodLike(activity: AppActivity, owner: LifecycleOwner, bean: VodCollectionBean, iv: ImageView?, tv: TextView?) =
        like(activity, owner, bean.vod_id, bean, 0, iv, tv)

    /** The screen posted RefreshLikeEvent before the request; a failure posts the opposite one. */
    private fun like(activity: AppActivity, owner: LifecycleOwner, vodId: Int, bean: VodCollectionBean, status: Int, iv: ImageView?, tv: TextView?) =
        sendToggle(
            activity, owner, VodLikeApi(vodId, bean.id, status), bean.is_like == 1, bean.like_count,
            iv, tv, R.drawable.ic_home_like_selector, R.drawable.ic_home_like,
            { EventBus.getDefault().post(RefreshLikeEvent(if (status == 1) 2 else 1, bean.id)) }
        ) {
            // For example, like_count 10 becomes 11 on like and 9 on unlike, and is_like follows
            // status.
            bean.is_like = status
            bean.like_count += if (status == 1) 1 else -1
        }

    /**
     * Fire-and-forget: the empty block ignores the response.
     */
    fun reportError(
        activity: AppActivity, owner: LifecycleOwner, type: Int, code: String, msg: String, vodId: Int, collectionOrder: Int
    ) = sendRequest<Any?>(activity, owner, ErrorReportApi(type, code, msg, vodId, collectionOrder), true) {}
}
