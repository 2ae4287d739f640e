/*
 * Builds a centred promotion dialog from a VodItemBean when it is constructed. The cover goes
 * through FunUtil.loadImage, and the name and theme fill the two text views. Cancel only
 * dismisses. The OK button is relabelled with the play string; it dismisses and then opens the
 * detail page.
 */
package com.jalrilio.duanju.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity

/** Promotes one series: cover, name and themes; Play opens it at episode collectionId. */
class VodPromotionDialog(activity: Activity, collectionId: Int, bean: VodItemBean) :
    Dialog(activity, R.style.dialog_center) {

    init {
        setContentView(R.layout.dialog_screen)
        val cover = findViewById<ImageView>(R.id.iv_dialog_image)
        // The cover view is made visible before the image request, so it shows whatever
        // FunUtil.loadImage puts into it.
        cover.visibility = View.VISIBLE
        FunUtil.loadImage(activity, bean.vod_pic, cover)
        findViewById<TextView>(R.id.tv_dialog_title).text = bean.vod_name
        findViewById<TextView>(R.id.tv_dialog_message).text = bean.theme
        findViewById<View>(R.id.btn_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_dialog_ok).apply {
            setText(R.string.common_play)
            setOnClickListener {
                dismiss()
                // 0L goes into the slot where CollectionFragment passes a history row's
                // look_position, and the three flags are true, false, false.
                HomeVodDetailActivity.start(activity, bean.id, true, collectionId, 0L, false, false)
            }
        }
    }
}
