package com.jalrilio.duanju.ui.home.bean

import java.io.Serializable

/**
 * One episode of a series. is_selected and is_item_load are client-side flags.
 */
data class VodCollectionBean(
    val id: Int = 0,
    val title: String = "",
    val vod_id: Int = 0,
    val collection_order: Int = 0,
    val collection: Int = 0,
    val collection_pic: String = "",
    val duration: String = "",
    val file_size: String = "",
    val subtitle_url: String = "",
    val create_time: String = "",
    val update_time: String = "",
    val m3u8_url: String = "",
    var is_locked: Int = 0,
    val is_selected: Boolean = false,
    var like_count: Int = 0,
    var is_like: Int = 0,
    val remark: String = "",
    var is_item_load: Boolean = false,
    val price: Int = 0,
) : Serializable
