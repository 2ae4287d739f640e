/*
 * Builds a bottom sheet of three switches. Each switch reads its stored flag when the dialog opens
 * and writes it back through SPUtils on every toggle. Only the picture-in-picture switch also
 * calls onPipChanged, the hook a subclass overrides to react at once.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import com.blankj.utilcode.util.SPUtils
import com.jalrilio.duanju.R

/**
 * The feed's "more" menu: the playback settings picture-in-picture (SP is_open_pip, read by the episode
 * screen when the app is left), auto play (SP auto_play, on by default) and auto unlock (SP auto_unlock,
 * off by default).
 */
open class HomeMoreDialog(context: Context) : Dialog(context, R.style.dialog_center) {

    init {
        setContentView(R.layout.dialog_home_more)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val sp = SPUtils.getInstance()
        findViewById<Switch>(R.id.sw_pip).apply {
            // The state is set before the listener is attached, so opening the dialog never writes
            // the flag back or calls onPipChanged.
            isChecked = sp.getBoolean("is_open_pip")
            setOnCheckedChangeListener { _, on ->
                sp.put("is_open_pip", on, false)
                onPipChanged(on)
            }
        }
        findViewById<Switch>(R.id.sw_auto_play).apply {
            isChecked = sp.getBoolean("auto_play", true)
            setOnCheckedChangeListener { _, on -> sp.put("auto_play", on, false) }
        }
        findViewById<Switch>(R.id.sw_auto_unlock).apply {
            isChecked = sp.getBoolean("auto_unlock", false)
            setOnCheckedChangeListener { _, on -> sp.put("auto_unlock", on, false) }
        }
        findViewById<View>(R.id.tv_more_cancel).setOnClickListener { dismiss() }
    }

    protected open fun onPipChanged(on: Boolean) {}
}
