/*
 * Shows the price and two actions: buy runs payListener and then opens the coin store, while
 * cancel only closes the dialog. dismissListener fires on every close, whether it comes from
 * cancel, the back key or the episode screen.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.ui.activity.GoodsActivity

/**
 * Not enough coins for an episode of [price] coins: offers the coin store. It stays open meanwhile; the
 * episode screen closes it when the purchase's PaySuccessEvent arrives.
 */
class HomeVodGoldBuyDialog(context: Context, activity: Activity, price: Int) : Dialog(context, R.style.dialog_center) {

    var payListener: (() -> Unit)? = null
    var dismissListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_home_vod_gold_buy)
        findViewById<TextView>(R.id.tv_gold_price).text = context.getString(R.string.gold_buy_price, price)
        findViewById<View>(R.id.tv_gold_buy).setOnClickListener {
            payListener?.invoke()
            // The dialog is not dismissed here, so it is still showing when the store returns.
            GoodsActivity.start(activity)
        }
        findViewById<View>(R.id.tv_gold_cancel).setOnClickListener { dismiss() }
        setOnDismissListener { dismissListener?.invoke() }
    }
}
