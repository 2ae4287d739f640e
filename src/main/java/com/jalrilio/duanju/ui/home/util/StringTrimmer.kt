/*
 * Whitespace is trimmed first, then every trailing comma, so "a,b,, " becomes "a,b".
 */
package com.jalrilio.duanju.ui.home.util

object StringTrimmer {
    /** Drops the trailing comma of a list built as "u1,u2,u3,". */
    fun trim(s: String): String = s.trim().trimEnd(',')
}
