/*
 * Requests /api/app/upgrade and takes no parameters.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi

/**
 * The newest app version (InitApi.UpgradeBean); the app compares it with its own version code.
 */
class UpgradeApi : IRequestApi {

    override fun getApi(): String {
        return "/api/app/upgrade"
    }
}
