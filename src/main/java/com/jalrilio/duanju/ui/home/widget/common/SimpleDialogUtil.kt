/*
 * Builds a Dialog whose only content is the given view, without showing it.
 */
package com.jalrilio.duanju.ui.home.widget.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

object SimpleDialogUtil {
    /** A title-less Dialog showing [view] on a transparent window. */
    fun createDialog(context: Context, view: View, cancelable: Boolean): Dialog {
        return Dialog(context).apply {
            // Must come before setContentView, because Android refuses window features once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            setCancelable(cancelable)
            // Lets the view's own background and corners show instead of the default window frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
