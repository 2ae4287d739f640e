/*
 * Sent with the order_id string returned by an earlier OrderCreateApi answer.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * The state of one of the user's orders: OrderCreateApi.OrderBean.
 */
class OrderQueryApi(
    @HttpRename("order_id")
    private val order_id: String,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/order/query"
    }
}
