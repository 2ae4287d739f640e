/*
 * Login request with no body parameters; Bean is the answer, an account plus an optional profile.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi

/**
 * Logs in by the device_id header; the same device always gets the same user and token.
 */
class LoginApi : IRequestApi {

    /**
     * user_info stays null when the answer has no profile.
     */
    data class Bean(
        val account: String = "",
        val user_info: UserInfoBean? = null,
    )

    override fun getApi(): String {
        return "/api/user/login"
    }
}
