/*
 * Shows the goods a user can buy, fetched from the server and split by type into a two-column coin
 * grid and a vertical VIP list, and opens PayActivity for the chosen item. The two adapters each
 * track their own highlighted row, and the activity mirrors the chosen item into currentGoodsBean,
 * which the charge button pays for. When the charge button is hidden, tapping a row pays at once
 * instead. initView must create the adapters before the goods request returns, since the result
 * reaches the lists only through the nullable adapter fields.
 */
package com.jalrilio.duanju.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrilio.duanju.R
import com.jalrilio.duanju.aop.Log
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.http.api.GoodsApi
import com.jalrilio.duanju.http.api.SecurityQuestionApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.ButtonClickUtils
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.layout.ShapeRelativeLayout
import com.hjq.shape.view.ShapeTextView
import com.hjq.widget.layout.WrapRecyclerView

/**
 * 购买金币
 */
class GoodsActivity : AppActivity() {

    companion object {

        private const val GOODS_ID = "goods_id"

        @Log
        fun start(context: Context, goods_id: String = "") {
            // Opens nothing when the stored "is_show_tab" value is 0.
            if (SPUtils.getInstance().getInt("is_show_tab") == 0) {
                return
            }
            val intent = Intent(context, GoodsActivity::class.java)
            // The default empty goods_id puts no extra, so the goods callback falls back to the
            // server's is_selected flag to pick the starting item.
            if (!TextUtils.isEmpty(goods_id)) {
                intent.putExtra(GOODS_ID, goods_id)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The lazy lookups run on first access, so these getters only find views after the layout from
     * getLayoutId is in place.
     */
    private val recyclerViewDelegate = lazy { findViewById<WrapRecyclerView>(R.id.recycler_view) }
    private val vipRecyclerViewDelegate =
        lazy { findViewById<WrapRecyclerView>(R.id.recycler_vip) }
    private val apbChargeViewDelegate = lazy { findViewById<AppCompatButton>(R.id.apb_charge) }
    private val tvIntroDelegate = lazy { findViewById<TextView>(R.id.tv_intro) }
    /**
     * Both adapters stay null until initView, and every use goes through ?. so earlier calls do
     * nothing.
     */
    private var coinAdapter: CoinAdapter? = null
    private var coinVipAdapter: VipAdapter? = null
    /**
     * Holds the intro text; when it is non-empty, apiSecurityQuestion shows it without a request.
     */
    var rules = ""
    /**
     * The item the charge button pays for. It is set by row taps, by the goods callback's
     * preselection, and by VipAdapter.convert when its selected row is bound.
     */
    var currentGoodsBean: GoodsApi.Bean? = null

    private fun getApbChargeView(): AppCompatButton? {
        return apbChargeViewDelegate.value
    }

    private fun getRecyclerView(): WrapRecyclerView? {
        return recyclerViewDelegate.value
    }

    private fun getTvIntro(): TextView? {
        return tvIntroDelegate.value
    }

    private fun getVipRecyclerView(): WrapRecyclerView? {
        return vipRecyclerViewDelegate.value
    }

    override fun getLayoutId(): Int {
        return R.layout.goods_activity
    }

    override fun initData() {
        apiGoodsList()
        apiSecurityQuestion()
    }

    override fun initView() {
        coinAdapter = CoinAdapter()
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.shape_grid_divider
            )!!
        )
        getRecyclerView()?.addItemDecoration(dividerItemDecoration)
        getRecyclerView()?.setLayoutManager(GridLayoutManager(this, 2))
        coinAdapter?.bindToRecyclerView(getRecyclerView())
        // A coin tap highlights that row and clears the VIP highlight with -1, which matches no
        // layout position. With the charge button GONE it goes straight to payment; otherwise the
        // bean only waits for the button.
        coinAdapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getData()[position] as GoodsApi.Bean
            currentGoodsBean = bean
            bean.let {
                coinAdapter?.selectedPosition = position
                coinVipAdapter?.selectedPosition = -1
                if (getApbChargeView()?.getVisibility() == View.GONE) {
                    PayActivity.start(this, bean, 3)
                } else {
                    currentGoodsBean = bean
                }
            }
        }
        coinVipAdapter = VipAdapter(this)
        getVipRecyclerView()?.setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
        )
        coinVipAdapter?.bindToRecyclerView(getVipRecyclerView())
        // Same as the coin handler with the roles swapped; when the charge button is visible the
        // tap only updates the selection and currentGoodsBean.
        coinVipAdapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getData()[position] as GoodsApi.Bean
            currentGoodsBean = bean
            bean.let {
                coinVipAdapter?.selectedPosition = position
                coinAdapter?.selectedPosition = -1
                if (getApbChargeView()?.getVisibility() == View.GONE) {
                    PayActivity.start(this, bean, 3)
                }
            }
        }
        // Sends charge-button clicks to onClick.
        setOnClickListener(R.id.apb_charge)
    }


    /**
     * Starts with -1, so no coin row is highlighted until something selects one.
     */
    class CoinAdapter :
        BaseQuickAdapter<GoodsApi.Bean, BaseViewHolder>(R.layout.item_coin, null) {
        var selectedPosition = -1
            set(value) {
                // Setting the same index again skips the full rebind. A new index redraws every
                // row so the old highlight is cleared; for example, going from 0 to 2 redraws row
                // 0 unselected and row 2 selected.
                if (field == value) {
                    return
                }
                field = value
                notifyDataSetChanged()
            }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: GoodsApi.Bean) {
            helper.setText(R.id.tv_coin, item.num.toString())
            val tvGiveCoin: TextView = helper.getView(R.id.tv_give_coin)
            // A give_num of 0 hides the bonus label; any other value is shown with a leading plus,
            // for example 50 becomes "+50".
            if (item.give_num != 0) {
                tvGiveCoin.visibility = View.VISIBLE
                tvGiveCoin.text = "+" + item.give_num
            } else {
                tvGiveCoin.visibility = View.GONE
            }
            // pay_type 1 prefixes the price with "R$ "; every other pay_type gets "$ ".
            if (item.pay_type == 1) {
                helper.setText(R.id.tv_price, "R$ " + item.price)
            } else {
                helper.setText(R.id.tv_price, "$ " + item.price)

            }
            val stvTime: ShapeTextView = helper.getView(R.id.stv_time)
            if (!TextUtils.isEmpty(item.icon_text)) {
                stvTime.visibility = View.VISIBLE
                stvTime.text = item.icon_text
            } else {
                stvTime.visibility = View.GONE
            }
            val llLayout = helper.getView<ShapeRelativeLayout>(R.id.sll_layout)
            // Highlighting compares the holder's layout position with selectedPosition, so it
            // follows row order in the current data.
            if (llLayout is ShapeRelativeLayout) {
                llLayout.setSelected(helper.getLayoutPosition() == selectedPosition)
            }
        }

    }


    /**
     * Unlike CoinAdapter, it starts at 0, so the first VIP row is highlighted by default.
     */
    class VipAdapter(var activity: GoodsActivity) :
        BaseQuickAdapter<GoodsApi.Bean, BaseViewHolder>(R.layout.item_coin_vip, null) {
        var selectedPosition = 0
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                notifyDataSetChanged()
            }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: GoodsApi.Bean) {
            helper.setText(R.id.tv_title, item.title)

            if (item.pay_type == 1) {
                helper.setText(R.id.tv_price, "R$ " + item.price)
            } else {
                helper.setText(R.id.tv_price, "$ " + item.price)
            }

            val tvOriginalPrice: TextView = helper.getView(R.id.tv_original_price)
            // The old price shows only when it is above 0 and uses the same pay_type prefix rule,
            // without the space.
            if (item.original_price > 0) {
                tvOriginalPrice.visibility = View.VISIBLE
                if (item.pay_type == 1) {
                    tvOriginalPrice.text = "R$" + item.original_price
                } else {
                    tvOriginalPrice.text = "$" + item.original_price
                }
                // Strike-through is added to the existing paint flags.
                tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                tvOriginalPrice.visibility = View.GONE
            }
            val llLayout = helper.getView<ShapeRelativeLayout>(R.id.sll_layout)
            if (llLayout is ShapeRelativeLayout) {
                llLayout.setSelected(helper.getLayoutPosition() == selectedPosition)
            }
            // Binding the selected row writes it back to the activity. If the goods callback picks
            // nothing, selectedPosition keeps its start value of 0, and binding VIP row 0 makes
            // that item the one the charge button pays for.
            if (helper.getLayoutPosition() == selectedPosition) {
                activity.currentGoodsBean = item
            }
            val stvTime: ShapeTextView = helper.getView(R.id.stv_time)
            if (!TextUtils.isEmpty(item.icon_text)) {
                stvTime.visibility = View.VISIBLE
                stvTime.text = item.icon_text
            } else {
                stvTime.visibility = View.GONE
            }
        }

    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Repeated clicks that ButtonClickUtils reports as too fast are ignored.
        if (ButtonClickUtils.isFastClick()) {
            return
        }
        // With no current item the click does nothing.
        currentGoodsBean?.let {
            PayActivity.start(this, it, 3)
        }
    }

    override fun onHttpStart(api: IRequestApi) {
        super.onHttpStart(api)
        // A progress dialog covers each request from start to end.
        showDialog()
    }

    override fun onHttpEnd(api: IRequestApi) {
        super.onHttpEnd(api)
        hideDialog()
    }

    override fun onHttpFail(throwable: Throwable) {
        // Failures only show the throwable's message; the lists keep whatever they had.
        toast(throwable.message)
    }

    //获取列表
    private fun apiGoodsList() {
        // Loads every purchasable item in one request and splits it between the two lists.
        EasyHttp.post(this)
            .api(GoodsApi())
            .request(object : HttpCallbackProxy<HttpData<List<GoodsApi.Bean>>>(this) {

                override fun onHttpSuccess(result: HttpData<List<GoodsApi.Bean>>) {
                    super.onHttpSuccess(result)
                    // A null or empty list leaves the lists untouched and does not change the
                    // charge button's visibility.
                    result.getData()?.let { data ->
                        if (data.isNotEmpty()) {
                            // The charge button shows only when the stored "order_buy_type" is 1;
                            // otherwise row taps pay at once.
                            getApbChargeView()?.setVisibility(
                                if (SPUtils.getInstance()
                                        .getInt("order_buy_type") == 1
                                ) View.VISIBLE else View.GONE
                            )
                            val coinList = arrayListOf<GoodsApi.Bean>()
                            val coinVipList = arrayListOf<GoodsApi.Bean>()
                            for (i in data.indices) {
                                // Items whose type is neither 1 nor 2 are dropped and appear in
                                // neither list.
                                if (data[i].type == 1) { //金币
                                    coinList.add(data[i])
                                } else if (data[i].type == 2) { //vip
                                    coinVipList.add(data[i])
                                }
                            }
                            coinAdapter?.setNewData(coinList)
                            coinVipAdapter?.setNewData(coinVipList)
                            // A passed goods_id is matched against each item's id as a string,
                            // first in the coin list and then in the VIP list. The first match
                            // wins, and return ends the callback. If nothing matches, both
                            // adapters keep their current indices.
                            val goods_id = intent.getStringExtra(GOODS_ID)
                            if (!TextUtils.isEmpty(goods_id)) {
                                for (j in coinList.indices) {
                                    // The false argument makes the comparison case-sensitive; for
                                    // example, a goods_id of "12" matches an item whose id
                                    // converts to "12".
                                    if (goods_id.equals(coinList[j].id.toString(), false)) {
                                        coinAdapter?.selectedPosition = j
                                        currentGoodsBean = coinList[j]
                                        // Clearing the VIP index stops VipAdapter.convert from
                                        // later replacing this coin choice with VIP row 0 when the
                                        // rows are bound.
                                        coinVipAdapter?.selectedPosition = -1
                                        return
                                    }
                                }

                                for (k in coinVipList.indices) {
                                    if (goods_id.equals(coinVipList[k].id.toString(), false)) {
                                        coinVipAdapter?.selectedPosition = k
                                        currentGoodsBean = coinVipList[k]
                                        return
                                    }
                                }
                            } else {
                                // Without a goods_id, the first item with is_selected equal to 1
                                // becomes the choice, with coin items checked before VIP items.
                                for (j in coinList.indices) {
                                    if (coinList[j].is_selected == 1) {
                                        coinAdapter?.selectedPosition = j
                                        currentGoodsBean = coinList[j]
                                        coinVipAdapter?.selectedPosition = -1
                                        return
                                    }
                                }

                                for (k in coinVipList.indices) {
                                    if (coinVipList[k].is_selected == 1) {
                                        coinVipAdapter?.selectedPosition = k
                                        currentGoodsBean = coinVipList[k]
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    //获取说明文字
    private fun apiSecurityQuestion() {
        // A cached intro skips the request.
        if (!TextUtils.isEmpty(rules)) {
            getTvIntro()?.setText(rules)
            return
        }
        // Only the first returned item's content is used; a null content becomes "", which leaves
        // the intro text unchanged.
        EasyHttp.post(this)
            .api(SecurityQuestionApi().setType(6))
            .request(object :
                HttpCallbackProxy<HttpData<List<SecurityQuestionApi.QuestionBean>>>(this) {
                override fun onHttpSuccess(result: HttpData<List<SecurityQuestionApi.QuestionBean>>) {
                    super.onHttpSuccess(result)
                    result.getData()?.let {
                        if (it.isNotEmpty()) {
                            rules = it.get(0).content ?: ""
                            if (!TextUtils.isEmpty(rules)) {
                                getTvIntro()?.setText(rules)
                            }
                        }
                    }
                }
            })
    }


}
