package com.jalrilio.duanju.ui.home.bean

import java.io.Serializable

/**
 * One feed item: a series with the episode the feed plays (show_collection*).
 */
data class VodRecommendBean(
    val id: Int = 0,
    val vod_pic: String = "",
    val show_collection: Int = 0,
    val show_collection_id: Int = 0,
    val show_collection_play_url: String = "",
    val show_collection_pic: String = "",
    val show_collection_title: String = "",
    val vod_name: String = "",
    var like_count: Int = 0,
    val vod_sub_name: String = "",
    val vod_content: String = "",
    val vod_class: String = "",
    val view_count: Int = 0,
    val theme: String = "",
    var collect_count: Int = 0,
    val vod_tag: String = "",
    var is_like: Int = 0,
    var is_collect: Int = 0,
    val icon_type: Int = 0,
    val vod_type: Int = 0,
    val vod_isend: Int = 0,
) : Serializable
