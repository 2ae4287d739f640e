/*
 * Fills a GridLayout with one square cell per episode and turns a tap into listener calls and an
 * EventBus post. episodeStatus picks the header text from vod_isend, and fillEpisodes rebuilds the
 * grid from the list. The dialog then routes each tap by the episode's lock flag.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.jalrilio.duanju.R
import com.jalrilio.duanju.ui.home.bean.VodCollectionBean
import com.jalrilio.duanju.ui.home.bean.VodItemBean
import com.jalrilio.duanju.ui.home.event.VodSelectorPlayEvent
import org.greenrobot.eventbus.EventBus

/** "Complete, n episodes" or "Up to episode n". */
internal fun episodeStatus(context: Context, bean: VodItemBean): String =
    if (bean.vod_isend == 1) context.getString(R.string.episodes_complete, bean.vod_total)
    else context.getString(R.string.episodes_updating, bean.vod_serial)

/** One cell per episode (its number; [current] in the accent colour, locked ones dimmed); a tap gives its index. */
internal fun fillEpisodes(grid: GridLayout, list: List<VodCollectionBean>, current: Int, onPick: (Int) -> Unit) {
    // Cleared first, so filling the same grid again does not append a second set of cells.
    grid.removeAllViews()
    // 48 dp in pixels, used for both width and height; for example 132 px at density 2.75.
    val size = (grid.resources.displayMetrics.density * 48).toInt()
    list.forEachIndexed { i, episode ->
        grid.addView(TextView(grid.context).apply {
            // The cell shows collection_order, but a tap reports the list index i, so the two can
            // differ.
            text = episode.collection_order.toString()
            gravity = Gravity.CENTER
            setTextColor(grid.context.getColor(if (i == current) R.color.common_accent_color else R.color.color_151515))
            alpha = if (episode.is_locked == 1) 0.4f else 1f
            layoutParams = GridLayout.LayoutParams().apply {
                width = size
                height = size
            }
            setOnClickListener { onPick(i) }
        })
    }
}

/** The episode picker: a pick posts VodSelectorPlayEvent(index) and closes. */
class HomeVodSetNumDialog(
    context: Context, activity: Activity, bean: VodItemBean, list: ArrayList<VodCollectionBean>, position: Int
) : Dialog(context, R.style.dialog_center) {

    var numberSelectedListener: ((Int) -> Unit)? = null

    /** Called instead of numberSelectedListener when the picked episode is locked. */
    var unlockListener: ((Int) -> Unit)? = null

    init {
        setOwnerActivity(activity)
        setContentView(R.layout.dialog_home_vod_set_num)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_set_num_name).text = bean.vod_name
        findViewById<TextView>(R.id.tv_set_num_status).text = episodeStatus(context, bean)
        fillEpisodes(findViewById(R.id.gl_set_num), list, position) { i ->
            if (list[i].is_locked == 1) unlockListener?.invoke(i) else numberSelectedListener?.invoke(i)
            EventBus.getDefault().post(VodSelectorPlayEvent(i))
            dismiss()
        }
    }
}
