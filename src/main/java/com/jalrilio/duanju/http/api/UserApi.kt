/*
 * Request for a user profile; type is its only parameter.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * The logged-in user's profile (UserInfoBean); type 0 is the user's own profile.
 */
class UserApi(
    @HttpRename("type")
    private val type: Int,
) : IRequestApi {

    override fun getApi(): String {
        return "/api/user/info"
    }
}
