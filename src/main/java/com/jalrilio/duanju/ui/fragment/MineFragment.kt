/*
 * Loads the user through UserApi(0) in initData and again on every RefreshUserEvent. The last good
 * result is kept in user and written into the nickname, coin and VIP texts. The VIP entry passes
 * that user's nickname, is_vip and vip_validity on, or opens the plain VIP screen while no user
 * has loaded. EventBus registration is guarded in initView and undone in onDestroy.
 */
package com.jalrilio.duanju.ui.fragment

import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.http.api.UserApi
import com.jalrilio.duanju.http.api.UserInfoBean
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.RefreshUserEvent
import com.jalrilio.duanju.ui.activity.GoodsActivity
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.activity.VipActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Tab 4: the user (nickname, VIP state, coins) and the entries to the VIP screen and the coin store. */
class MineFragment : AppFragment<HomeActivity>() {

    /**
     * Null until a successful response arrives, then replaced by each later one.
     */
    private var user: UserInfoBean? = null

    override fun getLayoutId(): Int = R.layout.mine_fragment

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_mine_vip_entry)?.setOnClickListener {
            val u = user
            // Before any user has loaded, the VIP screen opens with an empty name and 0.
            if (u == null) VipActivity.start(requireContext(), "", 0)
            else VipActivity.startWithValidate(requireContext(), u.nickname, u.is_vip, u.vip_validity)
        }
        findViewById<TextView>(R.id.tv_mine_store_entry)?.setOnClickListener { GoodsActivity.start(requireContext()) }
    }

    override fun initData() {
        EasyHttp.post(this).api(UserApi(0)).request(object :
            HttpCallbackProxy<HttpData<UserInfoBean>>(attachActivity) {
            override fun onHttpSuccess(result: HttpData<UserInfoBean>) {
                // Only a response that passes isRequestSuccess and carries data is shown.
                // Otherwise the screen keeps its previous values.
                result.takeIf { it.isRequestSuccess() }?.getData()?.let { show(it) }
            }
        })
    }

    private fun show(u: UserInfoBean) {
        user = u
        // The bean is also handed to FunUtil.saveUser before the views change.
        FunUtil.saveUser(u)
        findViewById<TextView>(R.id.tv_mine_nickname)?.text = u.nickname
        // mine_coin is formatted with gold_coin and give_coin, in that order.
        findViewById<TextView>(R.id.tv_mine_coin)?.text = resources.getString(R.string.mine_coin, u.gold_coin, u.give_coin)
        // Only is_vip 1 shows a date. vip_validity is multiplied by 1000, treating it as seconds,
        // and the resulting milliseconds are printed as yyyy-MM-dd. Any other value shows
        // mine_not_vip.
        findViewById<TextView>(R.id.tv_mine_vip)?.text = if (u.is_vip == 1) resources.getString(R.string.vip_validate) +
            TimeUtils.millis2String(u.vip_validity * 1000, TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        else resources.getString(R.string.mine_not_vip)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshUserEvent) {
        // A refresh reruns the same request as the first load, and the result goes through show
        // again.
        initData()
    }
}
