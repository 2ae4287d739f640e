/*
 * Colours keyword matches in a TextView with ForegroundColorSpan.
 */
package com.jalrilio.duanju.other

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorInt

object HighlightUtil {
    /** Shows [text] in [tv] with every occurrence of [keyword] in [color]. */
    @JvmStatic
    fun highlight(tv: TextView, text: String, keyword: String, @ColorInt color: Int) {
        val span = SpannableString(text)
        // An empty keyword would match at every index without advancing, so the text is shown
        // plain.
        if (keyword.isNotEmpty()) {
            var start = text.indexOf(keyword)
            while (start >= 0) {
                span.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes after each match, so matches never overlap: "aa" in "aaa"
                // colours only the first two characters; matching is case-sensitive.
                start = text.indexOf(keyword, start + keyword.length)
            }
        }
        tv.text = span
    }
}
