/*
 * Stores the promotion, ad config and user profile as Gson JSON under fixed SPUtils keys; all
 * getters and setters go through read and write.
 */
package com.jalrilio.duanju.other

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.jalrilio.duanju.http.api.AdConfigApi
import com.jalrilio.duanju.http.api.InitApi
import com.jalrilio.duanju.http.api.UserInfoBean

/**
 * Beans kept as JSON in SPUtils; an absent or unreadable value reads as null.
 */
object MineSpUtils {

    private val gson = Gson()

    private fun <T> read(key: String, type: Class<T>): T? {
        val json = SPUtils.getInstance().getString(key)
        // An empty string is how a cleared value is stored, so it reads back as null, just like a
        // missing key.
        if (json.isEmpty()) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun write(key: String, value: Any?) {
        // Null is saved as an empty string, not removed; commit true writes synchronously before
        // returning.
        SPUtils.getInstance().put(key, if (value == null) "" else gson.toJson(value), true)
    }

    fun getSemInfo(): InitApi.SemInfo? = read("sem_info", InitApi.SemInfo::class.java)

    fun setSemInfo(info: InitApi.SemInfo) = write("sem_info", info)

    fun getAdConfig(): AdConfigApi.Bean? = read("ad_config", AdConfigApi.Bean::class.java)

    fun setAdConfig(bean: AdConfigApi.Bean?) = write("ad_config", bean)

    fun getUserInfo(): UserInfoBean? = read("user_info", UserInfoBean::class.java)

    fun setUserInfo(user: UserInfoBean?) = write("user_info", user)
}
