/*
 * Request for one page of collected series; pn defaults to 1, the first page.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * The user's collected series, newest first, one page: List<VodDataBean>.
 */
class VodCollectListApi(
    @HttpRename("pn")
    private val pn: Int = 1,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/collect_list"
    }
}
