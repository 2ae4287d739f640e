/*
 * Request that reports a play error; each constructor field is sent under the name given in its
 * HttpRename.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * A play error: type 3, the player's code and message, the series and the episode number.
 */
class ErrorReportApi(
    @HttpRename("type")
    private val type: Int,
    @HttpRename("code")
    private val code: String,
    @HttpRename("msg")
    private val msg: String,
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("collection")
    private val collection: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/report/error"
    }
}
