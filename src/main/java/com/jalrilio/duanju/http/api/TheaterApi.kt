/*
 * Requests the channel list and defines the Serializable channel record read from its reply.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi
import java.io.Serializable

class TheaterApi : IRequestApi {

    data class ChannelBean(
        val id: Int,
        val channel_name: String,
        val channel_type: Int,
    ): Serializable {
        /**
         * Returns only channel_name, so string rendering shows the name alone.
         */
        override fun toString(): String {
            return channel_name
        }
    }

    override fun getApi(): String {
        return "/api/channel/get_list"
    }
}
