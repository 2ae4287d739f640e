/*
 * Shows the collected series and the local watch history on one screen. The collected series come
 * from VodCollectListApi and use the shared SingleRankFragment.VodAdapter; the history is read
 * synchronously from LookHistoryDao. A history tap opens the detail page at the saved episode and
 * position, unless select mode is on, in which case it toggles the row's id in checked.
 * RefreshHistoryEvent and RefreshCollectionEvent reload one list each. EventBus registration is
 * guarded in initView and undone in onDestroy.
 */
package com.jalrilio.duanju.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.database.LookHistoryDao
import com.jalrilio.duanju.database.table.LookHistoryEntry
import com.jalrilio.duanju.http.api.VodCollectListApi
import com.jalrilio.duanju.http.api.VodDataBean
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.other.RefreshCollectionEvent
import com.jalrilio.duanju.other.RefreshHistoryEvent
import com.jalrilio.duanju.other.ResetControlViewEvent
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tab 3: the collected series and the watch history. A long press on a history row starts select mode
 * (rows toggle, Delete removes them); ResetControlViewEvent (Back on Home) ends it.
 */
class CollectionFragment : AppFragment<HomeActivity>() {

    /**
     * The flag lives in the companion, so every instance and HistoryAdapter share it. onDestroy
     * sets it back to false, so the next fragment starts outside select mode.
     */
    companion object {
        /** True while the history is in select mode. */
        var selectable: Boolean = false
    }

    private val collectAdapter = SingleRankFragment.VodAdapter()
    private val historyAdapter = HistoryAdapter()
    /**
     * Ids of the history entries picked in select mode. setSelectable clears it whenever the mode
     * changes.
     */
    private val checked = mutableSetOf<Int>()

    override fun getLayoutId(): Int = R.layout.collection_fragment

    override fun initView() {
        // The guard keeps a repeated initView from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Both lists are vertical. A RecyclerView missing from the layout is skipped and its
        // adapter stays unbound.
        for ((id, adapter) in listOf(R.id.rv_collection_collect to collectAdapter, R.id.rv_collection_history to historyAdapter)) {
            findViewById<RecyclerView>(id)?.let {
                it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter.bindToRecyclerView(it)
            }
        }
        collectAdapter.setOnItemClickListener { _, _, position ->
            collectAdapter.getItem(position)?.let { HomeVodDetailActivity.start(requireContext(), it.id) }
        }
        historyAdapter.setOnItemClickListener { _, _, position ->
            val entry = historyAdapter.getItem(position) ?: return@setOnItemClickListener
            if (selectable) {
                // remove returns false for an id that is not picked yet, and that id is then
                // added. A second tap on the same row removes it again.
                if (!checked.remove(entry.id)) checked.add(entry.id)
                // Every row is rebound so that its checkbox follows checked.
                historyAdapter.notifyDataSetChanged()
            } else {
                // Resumes the entry at its saved episode collection_id and its look_position.
                HomeVodDetailActivity.start(requireContext(), entry.id, true, entry.collection_id, entry.look_position, false, false)
            }
        }
        findViewById<Button>(R.id.btn_collection_delete)?.setOnClickListener {
            // Deletion runs before setSelectable(false) because that call clears checked. With
            // nothing picked, an empty list is passed.
            LookHistoryDao.getInstance().deleteHistory(checked.toList())
            setSelectable(false)
            // The history is read back from the DAO, so the deleted rows disappear.
            loadHistory()
        }
    }

    override fun initData() {
        loadHistory()
        loadCollected()
    }

    private fun loadHistory() {
        // The query result is copied into a new mutable list that replaces all rows.
        historyAdapter.setNewData(LookHistoryDao.getInstance().queryAllHistory().toMutableList())
    }

    private fun loadCollected() {
        EasyHttp.post(this).api(VodCollectListApi()).request(object :
            HttpCallbackProxy<HttpData<List<VodDataBean>>>(attachActivity) {
            override fun onHttpSuccess(result: HttpData<List<VodDataBean>>) {
                // Null data becomes an empty list, which clears the collected rows.
                collectAdapter.setNewData(result.getData().orEmpty().toMutableList())
            }
        })
    }

    private fun setSelectable(on: Boolean) {
        selectable = on
        checked.clear()
        // The Delete button is visible only in select mode.
        findViewById<Button>(R.id.btn_collection_delete)?.visibility = if (on) View.VISIBLE else View.GONE
        historyAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        selectable = false
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: ResetControlViewEvent) {
        setSelectable(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshHistoryEvent) {
        loadHistory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshCollectionEvent) {
        loadCollected()
    }

    inner class HistoryAdapter : BaseQuickAdapter<LookHistoryEntry, BaseViewHolder>(R.layout.item_vod_row) {
        override fun convert(helper: BaseViewHolder, item: LookHistoryEntry) {
            val cover = helper.getView<ImageView>(R.id.iv_row_cover)
            cover.visibility = View.VISIBLE
            FunUtil.loadImage(cover.context, item.vod_pic, cover)
            helper.setText(R.id.tv_row_title, item.vod_name)
            helper.setText(R.id.tv_row_sub, cover.context.getString(R.string.text_home_detail_histroy_text) +
                cover.context.getString(R.string.text_home_detail_ji_ep) + item.collection_name)
            val check = helper.getView<CheckBox>(R.id.cb_row_check)
            check.visibility = if (selectable) View.VISIBLE else View.GONE
            // Rows are matched to checked by entry id.
            check.isChecked = item.id in checked
            // The listener is set on every bind and only turns select mode on. Returning true
            // consumes the long press, so no click follows it.
            helper.itemView.setOnLongClickListener {
                if (!selectable) setSelectable(true)
                true
            }
        }
    }
}
