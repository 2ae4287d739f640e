/*
 * A ProgressBar used as the refresh header; setColor tints its indeterminate spinner and returns
 * the header so calls chain.
 */
package com.jalrilio.duanju.other

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.layout.api.RefreshHeader

/** Default pull-to-refresh header: a spinning circle in the accent colour. */
class MaterialHeader(context: Context) : ProgressBar(context), RefreshHeader {

    fun setColor(@ColorInt color: Int): MaterialHeader {
        // ColorStateList.valueOf applies the one colour in every state.
        indeterminateTintList = ColorStateList.valueOf(color)
        return this
    }
}
