/*
 * Returns one random id per install, made on the first call.
 */
package com.jalrilio.duanju.other

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import java.util.UUID

/**
 * There is no Play-services advertising-id client in this app, so this hands out an app-scoped id
 * instead: a random UUID made once and kept in SharedPreferences.
 */
object GaidUtils {
    private const val KEY = "local_ad_id"

    @JvmStatic
    @Synchronized
    @Suppress("UNUSED_PARAMETER")
    fun getGaid(context: Context): String? {
        val sp = SPUtils.getInstance()
        // Synchronized so two first calls cannot save different UUIDs; commit true writes it
        // before returning.
        return sp.getString(KEY).ifEmpty { UUID.randomUUID().toString().also { sp.put(KEY, it, true) } }
    }
}
