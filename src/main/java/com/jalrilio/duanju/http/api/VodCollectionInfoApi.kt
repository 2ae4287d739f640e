/*
 * Request for one episode, named by its series' vod_id and its collection_id.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * One episode with its likes for this user: VodCollectionBean.
 */
class VodCollectionInfoApi(
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("collection_id")
    private val collection_id: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/collection_info"
    }
}
