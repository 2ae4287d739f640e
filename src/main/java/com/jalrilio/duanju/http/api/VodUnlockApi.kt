/*
 * Request that unlocks one episode, with type choosing how. The companion holds the two refusal
 * codes, so callers can tell them apart from other failures.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * type 1 unlocks by VIP or coins, 2 after a watched ad, 3 after an ad that failed to show.
 * The answer is a GoldOrAdLockBean, or code CODE_NOT_ENOUGH_COINS / CODE_AD_LIMIT.
 */
class VodUnlockApi(
    @HttpRename("vod_id")
    private val vod_id: Int,
    @HttpRename("collection_id")
    private val collection_id: Int,
    @HttpRename("type")
    private val type: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/vod/unlock"
    }

    /**
     * Answer codes that differ from HttpData.CODE_SUCCESS and mean a specific refusal, not a
     * general error.
     */
    companion object {
        const val CODE_NOT_ENOUGH_COINS = 402
        const val CODE_AD_LIMIT = 403
    }
}
