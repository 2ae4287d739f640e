/*
 * Request for a list of question texts; the chained setType chooses which list.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

/**
 * type 6 is the VIP and store rules text; type 1 the feedback tags.
 */
class SecurityQuestionApi : IRequestApi {

    /**
     * A var so setType can change it after construction; 0 until set.
     */
    @HttpRename("type")
    private var type: Int = 0

    /**
     * Returns this, so the request can be built and configured in one expression.
     */
    fun setType(type: Int): SecurityQuestionApi {
        this.type = type
        return this
    }

    data class QuestionBean(
        val id: Int = 0,
        val content: String? = null,
    )

    override fun getApi(): String {
        return "/api/question/list"
    }
}
