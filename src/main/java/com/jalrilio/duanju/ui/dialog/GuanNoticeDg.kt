/*
 * Filled once in init from the AdPosition, using the shared dialog_screen layout with its cancel
 * button hidden. show is overridden to skip a blank notice.
 */
package com.jalrilio.duanju.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.http.api.AdConfigApi

/** The notice ("公告") of an ad position: its title and text, closed with OK. Shows nothing when the text is empty. */
class GuanNoticeDg(activity: Activity, private val adPosition: AdConfigApi.AdPosition) :
    Dialog(activity, R.style.dialog_center) {

    init {
        setContentView(R.layout.dialog_screen)
        // An empty title falls back to the notice_title string; a title made only of spaces is
        // kept as is.
        findViewById<TextView>(R.id.tv_dialog_title).text = adPosition.title.ifEmpty { context.getString(R.string.notice_title) }
        findViewById<TextView>(R.id.tv_dialog_message).text = adPosition.content
        findViewById<View>(R.id.btn_dialog_cancel).visibility = View.GONE
        findViewById<View>(R.id.btn_dialog_ok).setOnClickListener { dismiss() }
    }

    override fun show() {
        // isNotBlank, so content of only spaces or newlines also keeps the dialog hidden.
        if (adPosition.content.isNotBlank()) super.show()
    }
}
