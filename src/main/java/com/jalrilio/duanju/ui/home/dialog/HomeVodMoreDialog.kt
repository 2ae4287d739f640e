/*
 * Reuses the feed menu's layout and switches, which the base init sets up first, and then reveals
 * two extra rows. Feedback and speed both close this menu before acting. Feedback goes to
 * moreClickListener, and speed opens an AlertDialog whose choice is posted as VodSelectSpeedEvent.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import com.jalrilio.duanju.R
import com.jalrilio.duanju.ui.home.event.VodSelectSpeedEvent
import org.greenrobot.eventbus.EventBus

/** The episode screen's "more" menu: the feed's settings plus feedback and playback speed. */
class HomeVodMoreDialog(context: Context) : HomeMoreDialog(context) {

    interface OnMoreClickListener {
        fun onFeedback()

        /** The picture-in-picture setting was switched (already stored). */
        fun onPipChanged(open: Boolean)
    }

    var moreClickListener: OnMoreClickListener? = null

    /** The speed list opened from this menu. */
    var popupDialog: Dialog? = null

    /**
     * Lives in this dialog instance only, so every newly built menu marks 1f as the checked speed.
     */
    private var speed = 1f

    init {
        findViewById<View>(R.id.tv_more_feedback).apply {
            // The base class leaves these rows as the layout has them; only this subclass makes
            // them visible.
            visibility = View.VISIBLE
            setOnClickListener {
                dismiss()
                moreClickListener?.onFeedback()
            }
        }
        findViewById<View>(R.id.tv_more_speed).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                dismiss()
                showSpeeds()
            }
        }
    }

    override fun onPipChanged(on: Boolean) {
        moreClickListener?.onPipChanged(on)
    }

    private fun showSpeeds() {
        // Float labels print as 0.75x, 1.0x, 1.25x, 1.5x and 2.0x.
        val labels = SPEEDS.map { "${it}x" }.toTypedArray()
        popupDialog = AlertDialog.Builder(context)
            .setSingleChoiceItems(labels, SPEEDS.indexOfFirst { it == speed }) { dialog, which ->
                speed = SPEEDS[which]
                EventBus.getDefault().post(VodSelectSpeedEvent(speed))
                dialog.dismiss()
            }
            .show()
    }

    companion object {
        /**
         * The order here is the order shown, and a row's index maps straight back to its speed.
         */
        private val SPEEDS = floatArrayOf(0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
