package com.jalrilio.duanju.other

import com.blankj.utilcode.util.SPUtils

/**
 * Values shared across screens: a cached daily ad count and the auto-unlock preference from
 * SPUtils' default store.
 */
object AppUtils {
    /** Ad unlocks used today, as the detail screen last read it. */
    @JvmStatic
    var todayAdCount: Int = 0

    /** The user's auto-unlock setting (SP "auto_unlock", off by default). */
    @JvmStatic
    fun isAutoUnlock(): Boolean = SPUtils.getInstance().getBoolean("auto_unlock", false)
}
