/*
 * Builds the toast view in code, with sizes scaled by screen density.
 */
package com.jalrilio.duanju.other

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import com.hjq.toast.config.IToastStyle

/** Toast view: white text on a rounded dark background. */
class ToastStyle : IToastStyle<TextView> {
    override fun createView(context: Context): TextView {
        // Padding and radius are dp turned into px: at density 3.0, 16 dp is 48 px and 8 dp is 24
        // px.
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            id = android.R.id.message
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(Color.WHITE)
            setPadding((16 * density).toInt(), (10 * density).toInt(), (16 * density).toInt(), (10 * density).toInt())
            background = GradientDrawable().apply {
                // Alpha 0xCC is 204 of 255, about 80% opaque black; toInt keeps the bit pattern as
                // a negative Int.
                setColor(0xCC000000.toInt())
                cornerRadius = 8 * density
            }
        }
    }
}
