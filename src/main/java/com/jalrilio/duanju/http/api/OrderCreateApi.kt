/*
 * Request that creates an order for one goods_id. OrderBean is the order in the answer, and it is
 * Serializable so it can go into a Bundle.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi
import java.io.Serializable

/**
 * Creates an unpaid order for a goods item (GoodsApi.Bean.id).
 */
class OrderCreateApi(
    @HttpRename("goods_id")
    private val goods_id: Int,
) : IRequestApi {

    /** status 0 = unpaid, 1 = paid (the coins or VIP days are then credited). */
    data class OrderBean(
        val order_id: String = "",
        val goods_id: Int = 0,
        val type: Int = 0,
        val price: String = "",
        val status: Int = 0,
    ) : Serializable

    override fun getApi(): String {
        return "/api/order/create"
    }
}
