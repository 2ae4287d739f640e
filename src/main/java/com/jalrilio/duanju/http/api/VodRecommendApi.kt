/*
 * Request for one feed page; without an explicit ps each page asks for 10 items, and the caller
 * moves on by raising pn.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * One page (pn from 1, ps items) of the feed: List<VodRecommendBean>; an empty page is the end.
 */
class VodRecommendApi(
    @HttpRename("pn")
    private val pn: Int,
    @HttpRename("ps")
    private val ps: Int = 10,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/recommend_list"
    }
}
