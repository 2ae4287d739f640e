/*
 * Requests /api/cloud/url and takes no parameters.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi

/**
 * Sent with GET; the answer is the plain body, a URL.
 */
class CloudApi : IRequestApi {

    override fun getApi(): String {
        return "/api/cloud/url"
    }
}
