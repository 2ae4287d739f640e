package com.jalrilio.duanju.http.api

import java.io.Serializable

/**
 * One series in a list (topic, channel, collected); id opens HomeVodDetailActivity.
 */
data class VodDataBean(
    val id: Int = 0,
    val vod_name: String = "",
    val vod_pic: String = "",
    val theme: String = "",
    val vod_total: Int = 0,
    val vod_isend: Int = 0,
    val view_count: Int = 0,
    val collect_count: Int = 0,
    val icon_type: Int = 0,
) : Serializable
