/*
 * Describes a request to the task list endpoint, and the reply shape it is read into: a sign flag
 * plus two lists.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.config.IRequestApi

class TaskApi : IRequestApi {

    data class TaskBean(
        val is_sign: Int,
        var sign_list: List<TaskItemBean>,
        var task_list: List<TaskItemBean>,
        )

    /**
     * One item type serves both sign_list and task_list entries.
     */
    data class TaskItemBean(
        val id: Int,
        val task_type: Int,
        val sort_num: Int,
        val num: Int,
        val gold_coin: Int,
        var content: String,
        var is_finish: Int,
        var finish_count: Int,
    )

    override fun getApi(): String {
        return "/api/task/list"
    }
}
