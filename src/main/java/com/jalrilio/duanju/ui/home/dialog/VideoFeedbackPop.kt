/*
 * A focusable bottom popup with one tappable row per feedback tag, built once in init in the order
 * of tags. A row hands its tag to onPick before closing, and cancel just closes.
 * setDismissListener and show are thin wrappers for the caller.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.http.api.SecurityQuestionApi

/** The feedback tags, one row each; a tap hands the tag to [onPick] and closes. */
class VideoFeedbackPop(
    context: Context, tags: List<SecurityQuestionApi.QuestionBean>, onPick: (SecurityQuestionApi.QuestionBean) -> Unit
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.pop_video_feedback, null),
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {

    init {
        // Inflated with no parent, so the popup's width and height come from the MATCH_PARENT and
        // WRAP_CONTENT given to the constructor.
        val box = contentView.findViewById<LinearLayout>(R.id.ll_feedback_tags)
        // 12 dp in pixels, truncated; for example 36 px at density 3.
        val pad = (context.resources.displayMetrics.density * 12).toInt()
        for (tag in tags) {
            box.addView(TextView(context).apply {
                text = tag.content
                setPadding(pad, pad, pad, pad)
                setTextColor(context.getColor(R.color.color_151515))
                setOnClickListener {
                    onPick(tag)
                    dismiss()
                }
            })
        }
        contentView.findViewById<View>(R.id.tv_feedback_cancel).setOnClickListener { dismiss() }
    }

    fun setDismissListener(l: OnDismissListener?) = setOnDismissListener(l)

    fun show(parent: View) = showAtLocation(parent, Gravity.BOTTOM, 0, 0)
}
