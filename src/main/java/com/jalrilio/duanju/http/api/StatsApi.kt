/*
 * Request that reports one play event; data is a String, so the caller serializes the JSON object
 * first.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * One play statistic: event name, series, and the event's values as a JSON object.
 */
class StatsApi(
    @HttpRename("event")
    private val event: String,
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("data")
    private val data: String,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/stats/report"
    }
}
