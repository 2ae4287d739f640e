/*
 * Request for one series' detail; vod_id is its only parameter.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * A series with its episodes and their lock flags for this user: VodItemBean.
 */
class VodDetailApi(
    @HttpRename("vod_id")
    private val vod_id: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/detail"
    }
}
