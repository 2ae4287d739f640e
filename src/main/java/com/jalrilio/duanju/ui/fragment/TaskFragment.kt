/*
 * Fills two lists with the same TaskAdapter class and sets a sign-in label, all from one TaskApi
 * response. initView only binds the two RecyclerViews; onResume sends the request, and the
 * response replaces both lists and the label. A response without data leaves what was shown.
 */
package com.jalrilio.duanju.ui.fragment

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppFragment
import com.jalrilio.duanju.http.api.TaskApi
import com.jalrilio.duanju.http.model.HttpData
import com.jalrilio.duanju.ui.activity.HomeActivity

/** Tab 2: today's sign-in state, the sign-in list and the task list of TaskApi. */
class TaskFragment : AppFragment<HomeActivity>() {

    private val signAdapter = TaskAdapter()
    /**
     * Same adapter class as signAdapter, but each instance holds its own rows.
     */
    private val taskAdapter = TaskAdapter()

    override fun getLayoutId(): Int = R.layout.task_fragment

    override fun initView() {
        for ((id, adapter) in listOf(R.id.rv_task_sign to signAdapter, R.id.rv_task_list to taskAdapter)) {
            findViewById<RecyclerView>(id)?.let {
                it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter.bindToRecyclerView(it)
            }
        }
    }

    /**
     * Empty because all loading happens in onResume.
     */
    override fun initData() {}

    /** Progress changes while the tab is away: the list is asked for again each time the tab is shown. */
    override fun onResume() {
        super.onResume()
        EasyHttp.post(this).api(TaskApi()).request(object :
            HttpCallbackProxy<HttpData<TaskApi.TaskBean>>(attachActivity) {
            override fun onHttpSuccess(result: HttpData<TaskApi.TaskBean>) {
                // A response without data leaves the label and both lists unchanged.
                val bean = result.getData() ?: return
                findViewById<TextView>(R.id.tv_task_sign)?.setText(
                    if (bean.is_sign == 1) R.string.task_signed else R.string.task_not_signed)
                signAdapter.setNewData(bean.sign_list)
                taskAdapter.setNewData(bean.task_list)
            }
        })
    }

    /** A row: the content, the coin reward and whether it is finished. */
    class TaskAdapter : BaseQuickAdapter<TaskApi.TaskItemBean, BaseViewHolder>(R.layout.item_vod_row) {
        override fun convert(helper: BaseViewHolder, item: TaskApi.TaskItemBean) {
            // Strings come from the row view's context, because the adapter holds no context of
            // its own.
            val context = helper.itemView.context
            helper.setText(R.id.tv_row_title, item.content)
            val state = context.getString(if (item.is_finish == 1) R.string.task_finished else R.string.task_unfinished)
            // Example: a finished task shows the task_coin text with its gold_coin filled in, then
            // " · " and the finished text.
            helper.setText(R.id.tv_row_sub, context.getString(R.string.task_coin, item.gold_coin) + " · " + state)
        }
    }
}
