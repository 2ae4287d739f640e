/*
 * Request that collects or uncollects one series; vod_id and status are sent under their own
 * names.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * status 1 collects the series, 0 removes it. The answer holds the new is_collect and collect_count.
 */
class VodCollectApi(
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("status")
    private val status: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/collect"
    }
}
