/*
 * Sends a device token and gaid to the user update endpoint. Each setter stores one value and
 * returns the same instance, so calls can be chained.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

class UpdatePushTokenApi : IRequestApi {

    @HttpRename("device_token")
    private var device_token: String = ""

    /**
     * Stays an empty string unless setGaid is called.
     */
    @HttpRename("gaid")
    private var gaid: String = ""

    fun setDevice_token(device_token:String): UpdatePushTokenApi {
        this.device_token = device_token
        return this
    }

    fun setGaid(gaid:String): UpdatePushTokenApi {
        this.gaid = gaid
        return this
    }

    override fun getApi(): String {
        return "/api/user/update"
    }
}
