/*
 * Shows the VIP purchase screen: the member's nickname, account and VIP expiry, a two-column grid
 * of goods, and an intro text. initData requests the goods list and the intro text, while initView
 * fills the header from the launch extras. Tapping a product either goes straight to PayActivity
 * or, when the charge button is shown, remembers the product for the button's click. A
 * RefreshUserEvent received over EventBus refetches the user and refreshes only the expiry line.
 */
package com.jalrilio.duanju.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.GoodsApi
import com.jalrilio.duanju.http.api.SecurityQuestionApi
import com.jalrilio.duanju.http.api.UserApi
import com.jalrilio.duanju.http.api.UserInfoBean
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.RefreshUserEvent
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.layout.ShapeLinearLayout
import com.hjq.shape.view.ShapeTextView
import com.hjq.widget.layout.SettingBar
import com.hjq.widget.layout.WrapRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("DEPRECATION")
class VipActivity : AppActivity() {

    companion object {
        fun start(context: Context, nickname: String, isVip: Int) {
            startWithValidate(context, nickname, isVip)
        }

        /**
         * vipValidate is in seconds; initView multiplies it by 1000 before formatting, so 86400
         * becomes 86400000 ms. The default of 0 is only used when isVip is not 1, because
         * otherwise it would be shown as a real expiry.
         */
        fun startWithValidate(
            context: Context, nickname: String, isVip: Int, vipValidate: Long = 0L
        ) {
            val spUtils = SPUtils.getInstance()
            // When the stored "is_show_tab" value is 0, the screen is never opened and the call
            // does nothing.
            if (spUtils.getInt("is_show_tab") == 0) {
                return
            }
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtra(NICK_NAME, nickname)
            intent.putExtra(IS_VIP, isVip)
            intent.putExtra(VIP_VALIDATE, vipValidate)
            context.startActivity(intent)
        }

        private const val NICK_NAME = "nick_name"
        private const val IS_VIP = "is_vip"
        private const val VIP_VALIDATE = "vip_validate"
    }

    private val tv_accout: TextView? by lazy { findViewById(R.id.tv_accout) }
    private val tvNickNameView: TextView? by lazy { findViewById(R.id.tv_nickname) }
    private val viptagViw: ImageView? by lazy { findViewById(R.id.iv_viptag) }
    private val vipValidateView: SettingBar? by lazy { findViewById(R.id.sb_validate) }
    private val apbChargeView: AppCompatButton? by lazy { findViewById(R.id.apb_charge) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.recycler_view) }
    private val tvIntro: TextView? by lazy { findViewById(R.id.tv_intro) }

    private var adapter: VipAdapter? = null
    /**
     * Holds the product the charge button will pay for. It is set from the goods response and from
     * item taps, and is null until the list loads or when no type 2 product exists.
     */
    var currentGoodsBean: GoodsApi.Bean? = null

    /**
     * Caches the intro text so apiSecurityQuestion can skip the request once the text is known. It
     * stays empty until the first successful response.
     */
    var rules: String = ""

    override fun getLayoutId(): Int {
        return R.layout.vip_activity
    }

    override fun initData() {
        this.apiGoodsList()
        this.apiSecurityQuestion()

    }

    override fun initView() {
        // The isRegistered check keeps a second initView call from registering twice; onDestroy
        // undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        adapter = VipAdapter()

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.shape_grid_divider)
        // The !! requires the divider drawable resource to exist, and initView fails if it does
        // not.
        dividerItemDecoration.setDrawable(drawable!!)


        recyclerView?.addItemDecoration(dividerItemDecoration)
        recyclerView?.layoutManager = GridLayoutManager(this, 2)
        adapter?.bindToRecyclerView(recyclerView)

        // The highlight moves on every tap. The charge button's visibility, set in apiGoodsList
        // from "order_buy_type", decides the flow: if the button is GONE, the tap pays at once;
        // otherwise it only records the product.
        adapter?.setOnItemClickListener { adapter, view, position ->
            this.adapter?.selectedPosition = position
            this.adapter?.getItem(position)?.let {
                if (apbChargeView?.visibility == View.GONE) {
                    PayActivity.start(this, it, 2)
                } else {
                    currentGoodsBean = it
                }
            }
        }

        tvNickNameView?.text = intent.getStringExtra(NICK_NAME)
        // Only VIP users get the account line, the colored nickname, the expiry and the tag.
        // Non-VIP users keep the tag's space with INVISIBLE but drop the account line with GONE.
        if (intent.getIntExtra(IS_VIP, 0) == 1) {
            val validate = TimeUtils.millis2String(
                intent.getLongExtra(VIP_VALIDATE, 0) * 1000,
                TimeUtils.getSafeDateFormat("yyyy-MM-dd")
            )
            if (!TextUtils.isEmpty(SPUtils.getInstance().getString("account"))) {
                tv_accout?.visibility = View.VISIBLE
                tv_accout?.text = SPUtils.getInstance().getString("account")
            } else {
                tv_accout?.visibility = View.GONE
            }
            tvNickNameView?.setTextColor(FunUtil.getColor(this, R.color.mine_vip_color)!!)
            vipValidateView?.setLeftText(getString(R.string.vip_validate) + validate)
            vipValidateView?.setLeftTextColor(FunUtil.getColor(this, R.color.mine_vip_color)!!)
            viptagViw?.visibility = View.VISIBLE
        } else {
            tv_accout?.visibility = View.GONE
            viptagViw?.visibility = View.INVISIBLE
        }

        setOnClickListener(R.id.apb_charge)


    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Does nothing until a product is known, so a click before the goods list arrives is
        // ignored.
        currentGoodsBean?.let { PayActivity.start(this, it, 2) }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun apiGoodsList() {
        EasyHttp.post(this).api(GoodsApi(0)).request(object :
            HttpCallbackProxy<HttpData<MutableList<GoodsApi.Bean>>>(this) {
            override fun onHttpSuccess(result: HttpData<MutableList<GoodsApi.Bean>>) {
                super.onHttpSuccess(result)
                // An empty or missing list leaves the charge button's visibility, the grid and
                // currentGoodsBean untouched.
                result.getData()?.takeIf { it.size > 0 }?.let {
                    apbChargeView?.visibility = if (SPUtils.getInstance().getInt("order_buy_type") == 1) View.VISIBLE else View.GONE

                    val list = mutableListOf<GoodsApi.Bean>()
                    // Only goods with type 2 are listed; the rest of the response is dropped.
                    for (i in 0 until it.size) {
                        if (it[i].type == 2) {
                            list.add(it[i])
                        }
                    }

                    // The first product is the default. The loop below replaces it with the first
                    // product flagged is_selected, after setNewData so the index refers to the new
                    // list. If none is flagged, selectedPosition keeps its value, which is 0 on
                    // first load and so matches firstOrNull.
                    currentGoodsBean = list.firstOrNull()
                    this@VipActivity.adapter?.setNewData(list)

                    for (i in 0 until list.size) {
                        if (list[i].is_selected == 1) {
                            adapter?.selectedPosition = i
                            currentGoodsBean = list[i]
                            break
                        }
                    }
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                super.onHttpFail(throwable)
                this@VipActivity.toast(throwable.message.toString())
            }

            // These overrides call no super and show or hide the dialog themselves for this
            // request.
            override fun onHttpStart(api: IRequestApi) {
                showDialog()
            }

            override fun onHttpEnd(api: IRequestApi) {
                hideDialog()
            }

        })
    }

    private fun apiSecurityQuestion() {
        if (!TextUtils.isEmpty(rules)) {
            tvIntro?.text = rules
        } else {
            // Type 6 selects which question set is fetched. Only the first entry's content is
            // used, and a null content is stored as an empty string, so the next call will request
            // again.
            EasyHttp.post(this).api(SecurityQuestionApi().apply { this.setType(6) })
                .request(object :
                    HttpCallbackProxy<HttpData<List<SecurityQuestionApi.QuestionBean>>>(this) {
                    override fun onHttpSuccess(result: HttpData<List<SecurityQuestionApi.QuestionBean>>) {
                        super.onHttpSuccess(result)
                        result.getData()?.takeIf { it.isNotEmpty() }?.let {
                            rules = it[0].content ?: ""
                            if (!TextUtils.isEmpty(rules)) {
                                tvIntro?.text = rules
                            }
                        }

                    }
                })
        }

    }

    private fun apiUser() {
        EasyHttp.post(this).api(UserApi(0)).request(object :
            HttpCallbackProxy<HttpData<UserInfoBean>>(this) {

            override fun onHttpSuccess(result: HttpData<UserInfoBean>) {
                super.onHttpSuccess(result)
                // A response that is not isRequestSuccess, or that has no data, leaves the expiry
                // text as it was. vip_validity is treated as seconds, just like the launch extra.
                result.takeIf { it.isRequestSuccess() }?.getData()?.let {
                    val validate = TimeUtils.millis2String(
                        it.vip_validity * 1000L,
                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                    )
                    vipValidateView?.setLeftText(getString(R.string.vip_validate) + validate)
                }
            }
        })
    }

    class VipAdapter() :
        BaseQuickAdapter<GoodsApi.Bean, BaseViewHolder>(R.layout.item_vip_goods) {

        /**
         * The setter skips equal values so that repeated taps on the same item do not redraw the
         * whole grid. A change redraws every row, because the old and new highlighted rows are not
         * tracked separately.
         */
        var selectedPosition: Int = 0
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                notifyDataSetChanged()
            }

        override fun convert(helper: BaseViewHolder, item: GoodsApi.Bean) {
            val llLauout = helper.getView<ShapeLinearLayout>(R.id.sll_layout)
            // Compares against layoutPosition, so the highlight follows the row's position in the
            // adapter rather than the product itself.
            llLauout?.isSelected = helper.layoutPosition == selectedPosition

            val tvTime = helper.getView<ShapeTextView>(R.id.stv_time)
            if (!TextUtils.isEmpty(item.icon_text)) {
                tvTime.visibility = View.VISIBLE
                tvTime.text = item.icon_text
            } else {
                tvTime.visibility = View.GONE
            }

            helper.setText(R.id.tv_title, item.title)
            // pay_type 1 gets the "R$ " prefix and any other value gets "$ ". For example, price
            // 9.9 with pay_type 1 shows "R$ 9.9".
            if (item.pay_type == 1) {
                helper.setText(R.id.tv_price, "R$ " +item.price)
            } else {
                helper.setText(R.id.tv_price, "$ " + item.price)
            }


            val originalPriceTv = helper.getView<TextView>(R.id.tv_original_price)
            // The struck-through old price is shown only when it is above zero. The flag is OR-ed
            // in and never cleared, but recycled rows without an old price hide the view, so the
            // flag has no effect there.
            if (item.original_price > 0) {
                originalPriceTv.visibility = View.VISIBLE

                if (item.pay_type == 1) {
                    originalPriceTv.text = "R$" + item.original_price
                } else {
                    originalPriceTv.text = "$" + item.original_price
                }

                originalPriceTv.paintFlags = originalPriceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                originalPriceTv.visibility = View.GONE
            }

        }
    }

    /**
     * Shows the failure message as a toast; for failures routed here rather than to the goods
     * callback, a null message is passed straight to toast.
     */
    override fun onHttpFail(throwable: Throwable) {
        toast(throwable.message)
    }

    override fun onHttpStart(api: IRequestApi) {
        super.onHttpStart(api)
        showDialog()
    }

    override fun onHttpEnd(api: IRequestApi) {
        super.onHttpEnd(api)
        hideDialog()
    }


    /**
     * Runs on the main thread because apiUser's result updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshUserEvent) {
        apiUser()
    }
}
