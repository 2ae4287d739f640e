/*
 * Builds a paged request for the video list of one topic. setTopic fills all three renamed
 * parameters at once and returns the same instance for chaining. TopicBean describes a topic
 * together with its video entries.
 */
package com.jalrilio.duanju.http.api

import com.hjq.http.annotation.HttpRename
import com.hjq.http.config.IRequestApi

class TopicVodListApi : IRequestApi {

    @HttpRename("topic_id")
    private var topic_id: Int = 0

    @HttpRename("topic_name")
    private var topic_name: String = ""

    /**
     * Page number starts at 1 when setTopic is never called.
     */
    @HttpRename("pn")
    private var pn: Int = 1

    fun setTopic(topic_name:String, topic_id:Int, pn: Int): TopicVodListApi {
        this.topic_name = topic_name
        this.topic_id = topic_id
        this.pn = pn
        return this
    }

    override fun getApi(): String {
        return "/api/topic/vod_list"
    }

    data class TopicBean(
        val id: Int,
        val type_id: Int,
        val name: String,
        val icon: String,
        val content: String,
        val user_num: Int,
        val vod_list: List<VodDataBean>,
    )
}
