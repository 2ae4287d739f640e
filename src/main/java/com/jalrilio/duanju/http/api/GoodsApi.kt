/*
 * Request for the goods list, filtered by type, which defaults to 0. Bean is one goods item and is
 * Serializable, so it can go into an Intent extra.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi
import java.io.Serializable

/**
 * type 0 lists every goods item, 1 only coin packages, 2 only VIP plans.
 */
class GoodsApi(
    @HttpRename("type")
    private val type: Int = 0,
) : IRequestApi {

    /**
     * Every field has a default, so Kotlin gives Bean a no-argument constructor, and Gson keeps
     * these defaults for fields the answer leaves out.
     */
    data class Bean(
        val id: Int = 0,
        val type: Int = 0,
        val is_selected: Int = 0,
        val icon_text: String? = null,
        val title: String? = null,
        val pay_type: Int = 0,
        val price: String = "",
        val original_price: Double = 0.0,
        val num: Int = 0,
        val give_num: Int = 0,
    ) : Serializable

    override fun getApi(): String {
        return "/api/goods/list"
    }
}
