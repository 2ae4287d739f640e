/*
 * One shared host provider. getHost reads the string resource through the application on every
 * call, so the application must exist before the first request.
 */
package com.jalrilio.duanju.http.model

import com.hjq.http.config.IRequestServer
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppApplication

/**
 * The API base URL comes from R.string.api_host (res/values/server.xml), which points at this machine.
 */
class RequestServer private constructor() : IRequestServer {

    override fun getHost(): String = AppApplication.getInstance().getString(R.string.api_host)

    companion object {
        private val instance = RequestServer()

        @JvmStatic
        fun getInstance(): RequestServer = instance
    }
}
