/*
 * The host adds items and sets a listener. Each bind colours the selected title and marks its row
 * selected, and a tap asks the listener, moving the selection only on true. The span count is
 * fixed when the adapter is attached, from the items present then, so items are meant to be added
 * before setAdapter.
 */
package com.jalrilio.duanju.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.R

/** The bottom tab bar: one column per item; a tap selects only when the listener accepts it. */
class NavigationAdapter(private val context: Context) :
    RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    private val items = mutableListOf<MenuItem>()
    private var selectedPosition = 0
    var onNavigationListener: OnNavigationListener? = null

    fun addItem(item: MenuItem) {
        items.add(item)
        // Every change rebinds all rows, which also refreshes the click listeners.
        notifyDataSetChanged()
    }

    fun getString(@StringRes id: Int): String = context.getString(id)

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // maxOf keeps the span count at least 1 when no items exist yet; with 4 items each tab
        // takes a quarter of the width. Items added after attaching do not change it.
        recyclerView.layoutManager = GridLayoutManager(context, maxOf(1, items.size))
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.drawable)
        holder.title.text = item.text
        // Lets any state-list drawable in the row follow the selection.
        holder.itemView.isSelected = position == selectedPosition
        holder.title.setTextColor(context.getColor(
            if (position == selectedPosition) R.color.common_accent_color else R.color.screen_text_secondary))
        holder.itemView.setOnClickListener {
            // A null listener or false keeps the old tab; only true moves the highlight and
            // rebinds every row.
            if (onNavigationListener?.onNavigationItemSelected(position) == true) {
                setSelectedPosition(position)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_navigation_icon)
        val title: TextView = view.findViewById(R.id.tv_navigation_title)
    }

    class MenuItem(val text: String?, val drawable: Drawable?)

    interface OnNavigationListener {
        fun onNavigationItemSelected(position: Int): Boolean
    }
}
