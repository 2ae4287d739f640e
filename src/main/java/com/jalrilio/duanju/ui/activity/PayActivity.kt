/*
 * initView shows the goods line and wires the check button, and initData creates the order.
 * onResume and the button call queryOrder, and both the create and the query replies go through
 * onOrder, which either shows unpaid or posts the success events and closes. order is the only
 * shared state and stays null until creation succeeds, so queryOrder does nothing before then.
 */
package com.jalrilio.duanju.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.GoodsApi
import com.jalrilio.duanju.http.api.OrderCreateApi
import com.jalrilio.duanju.http.api.OrderQueryApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.PaySuccessEvent
import com.jalrilio.duanju.other.RefreshUserEvent
import org.greenrobot.eventbus.EventBus

/**
 * Pays for a goods item. The order is created on the server; this build has no payment provider, so the
 * order stays unpaid (and the user is told so) until the server reports it paid. The order is asked again
 * on each return to the screen and on "check"; once paid, the unlock is retried and the user data refreshed.
 */
class PayActivity : AppActivity() {

    companion object {
        private const val GOODS = "goods"

        /** from (2 = VIP screen, 3 = coin store) needs no extra: the server's order knows the goods type. */
        @JvmStatic
        fun start(context: Context, goods: GoodsApi.Bean, @Suppress("UNUSED_PARAMETER") from: Int) {
            // The goods bean travels as a Serializable extra and is read back with
            // getSerializable.
            context.startActivity(Intent(context, PayActivity::class.java).putExtra(GOODS, goods))
        }
    }

    /**
     * Nullable lazy lookups: if the layout lacks a view, the calls on it below do nothing.
     */
    private val tvStatus: TextView? by lazy { findViewById(R.id.tv_pay_status) }
    private val btnCheck: Button? by lazy { findViewById(R.id.btn_pay_check) }
    /**
     * Set only by a successful create; query replies do not replace it, so order_id stays the
     * created one.
     */
    private var order: OrderCreateApi.OrderBean? = null

    override fun getLayoutId(): Int = R.layout.pay_activity

    override fun initView() {
        // Without goods the screen closes; initData also returns early when the extra is missing.
        val goods = getSerializable<GoodsApi.Bean>(GOODS) ?: return finish()
        // pay_type 1 prefixes the price with "R$ " and any other with "$ ": title VIP, pay_type 1,
        // price 9.9 gives "VIP  R$ 9.9".
        findViewById<TextView>(R.id.tv_pay_goods)?.text =
            (goods.title ?: "") + "  " + (if (goods.pay_type == 1) "R$ " else "$ ") + goods.price
        btnCheck?.setOnClickListener { queryOrder() }
    }

    override fun initData() {
        val goods = getSerializable<GoodsApi.Bean>(GOODS) ?: return
        tvStatus?.setText(R.string.pay_creating)
        EasyHttp.post(this).api(OrderCreateApi(goods.id)).request(object :
            HttpCallbackProxy<HttpData<OrderCreateApi.OrderBean>>(this) {
            override fun onHttpSuccess(result: HttpData<OrderCreateApi.OrderBean>) {
                val bean = result.getData()
                // A failed code or a missing order shows the server message and leaves order null,
                // so neither onResume nor the button queries anything later.
                if (!result.isRequestSuccess() || bean == null) {
                    tvStatus?.text = result.getMessage()
                    toast(result.getMessage())
                    return
                }
                order = bean
                // The check button is turned on only once there is an order to query.
                btnCheck?.isEnabled = true
                onOrder(bean)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Asks again on every return to the screen once an order exists.
        if (order != null) queryOrder()
    }

    private fun queryOrder() {
        val id = order?.order_id ?: return
        EasyHttp.post(this).api(OrderQueryApi(id)).request(object :
            HttpCallbackProxy<HttpData<OrderCreateApi.OrderBean>>(this) {
            override fun onHttpSuccess(result: HttpData<OrderCreateApi.OrderBean>) {
                // Only a successful reply with data reaches onOrder; other outcomes are left to
                // HttpCallbackProxy.
                result.getData()?.takeIf { result.isRequestSuccess() }?.let { onOrder(it) }
            }
        })
    }

    private fun onOrder(bean: OrderCreateApi.OrderBean) {
        // A reply can arrive after finish, for example from a query started in onResume; it is
        // then ignored.
        if (isFinishing) return
        // Any status other than 1 counts as unpaid, and the toast repeats on every query.
        if (bean.status != 1) {
            tvStatus?.setText(R.string.pay_unpaid)
            toast(R.string.pay_unpaid)
            return
        }
        // The server has credited the coins or VIP days: retry the server unlock and reload the user.
        EventBus.getDefault().post(PaySuccessEvent(1))
        EventBus.getDefault().post(RefreshUserEvent())
        toast(R.string.pay_success)
        finish()
    }
}
