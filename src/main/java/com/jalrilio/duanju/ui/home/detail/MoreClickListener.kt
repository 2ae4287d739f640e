/*
 * Handles the episode screen's "more" dialog by reading and writing state that
 * HomeVodDetailActivity exposes: the cached feedback tags, the open feedback popup, the episode
 * list and the playing position. Feedback flows from onFeedback, which fetches tags unless they
 * are cached, to showFeedback, which opens one VideoFeedbackPop, and then to send, which reports
 * the picked tag for the playing episode.
 */
package com.jalrilio.duanju.ui.home.detail

import android.app.AppOpsManager
import android.content.Context
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.http.api.ErrorReportApi
import com.jalrilio.duanju.http.api.SecurityQuestionApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.ui.home.dialog.HomeVodMoreDialog
import com.jalrilio.duanju.ui.home.dialog.VideoFeedbackPop

/** The episode screen's "more" menu actions. */
class MoreClickListener(private val activity: HomeVodDetailActivity) : HomeVodMoreDialog.OnMoreClickListener {

    /** Switching picture-in-picture on asks for the system permission when the app does not have it. */
    override fun onPipChanged(open: Boolean) {
        // Turning picture-in-picture off needs no permission check.
        if (!open) return
        val ops = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow reports the app's mode without throwing. Any mode other than
        // MODE_ALLOWED, such as ignored or default, leads to the dialog that asks the user to
        // enable it.
        val mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, activity.applicationInfo.uid, activity.packageName)
        if (mode != AppOpsManager.MODE_ALLOWED) activity.showIsOpenPipDialog()
    }

    /** The feedback tags (SecurityQuestionApi type 1) are loaded once per screen. */
    override fun onFeedback() {
        if (activity.fbTaglist.isNotEmpty()) {
            showFeedback()
            return
        }
        EasyHttp.post(activity).api(SecurityQuestionApi().setType(1))
            .request(object : HttpCallbackProxy<HttpData<List<SecurityQuestionApi.QuestionBean>>>(activity) {
                override fun onHttpSuccess(result: HttpData<List<SecurityQuestionApi.QuestionBean>>) {
                    // A null or empty answer caches nothing and shows nothing, so the next tap
                    // asks the server again.
                    result.getData()?.takeIf { it.isNotEmpty() }?.let {
                        activity.fbTaglist = it
                        showFeedback()
                    }
                }
            })
    }

    private fun showFeedback() {
        // The popup is skipped while the screen is finishing or while another one is on screen.
        // Clearing feedbackPop on dismiss lets the next tap open a new one.
        if (activity.isFinishing || activity.feedbackPop?.isShowing == true) return
        val pop = VideoFeedbackPop(activity, activity.fbTaglist) { send(it) }
        pop.setDismissListener { activity.feedbackPop = null }
        activity.feedbackPop = pop
        pop.show(activity.window.decorView)
    }

    /** A picked tag is reported for the current episode (report type 1; type 3 is a play error). */
    private fun send(tag: SecurityQuestionApi.QuestionBean) {
        // getOrNull gives null when the playing position is outside the list, for example -1.
        val episode = activity.getVodCollectionList().getOrNull(activity.getCurrentPlayingPosition())
        // The series id comes from the loaded detail, then from the episode. With neither
        // available, no report is sent.
        val vodId = activity.getVodDetailBean()?.id ?: episode?.vod_id ?: return
        // The tag id is sent as the code and its content, or an empty string, as the message.
        // collection_order is 0 when there is no episode.
        EasyHttp.post(activity).api(ErrorReportApi(1, tag.id.toString(), tag.content ?: "", vodId, episode?.collection_order ?: 0))
            .request(object : HttpCallbackProxy<HttpData<Any?>>(activity) {
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if (result.isRequestSuccess()) activity.toast(R.string.feedback_thanks) else activity.toast(result.getMessage())
                }
            })
    }
}
