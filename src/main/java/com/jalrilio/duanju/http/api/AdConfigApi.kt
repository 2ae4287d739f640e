/*
 * Request for the ad config; Bean holds the answer's list of ad slots.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi

class AdConfigApi : IRequestApi {

    class Bean(private val ad_position_list: List<AdPosition>? = null) {
        /**
         * Null when the answer has no ad_position_list.
         */
        fun getAdPositionList(): List<AdPosition>? = ad_position_list
    }

    /** One ad slot; ad_type 1 = notice, 2 = reward video. */
    data class AdPosition(
        val id: Int = 0,
        val ad_type: Int = 0,
        val ad_unit_id: String = "",
        val title: String = "",
        val content: String = "",
    )

    override fun getApi(): String {
        return "/api/ad/config"
    }
}
