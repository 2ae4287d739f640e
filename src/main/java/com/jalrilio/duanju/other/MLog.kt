/*
 * Every method funnels into log(priority, tag, msg), using the tag "duanju" when none is given.
 */
package com.jalrilio.duanju.other

import android.util.Log

object MLog {
    private const val TAG = "duanju"

    @JvmStatic
    fun info(msg: String) = log(Log.INFO, TAG, msg)

    @JvmStatic
    fun d(msg: String) = log(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun d(tag: String, msg: String) = log(Log.DEBUG, tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = log(Log.INFO, tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String) = log(Log.WARN, tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = log(Log.DEBUG, tag, msg)

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        // Log.println takes any priority, so the helpers differ only in level and tag.
        Log.println(priority, tag, msg)
    }
}
