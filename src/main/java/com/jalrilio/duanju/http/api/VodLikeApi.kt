/*
 * Request that likes or unlikes one episode, named by vod_id and collection_id; status picks
 * which.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * status 1 likes the episode, 0 removes the like. The answer holds the new is_like and like_count.
 */
class VodLikeApi(
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("collection_id")
    private val collection_id: Int,
    @HttpRename("status")
    private val status: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/like"
    }
}
