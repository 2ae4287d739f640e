package com.jalrilio.duanju.ui.home.bean

import java.io.Serializable

/**
 * A series with its episodes, and this user's collect state and ad-unlock allowance.
 */
data class VodItemBean(
    val id: Int = 0,
    val vod_name: String = "",
    val theme: String = "",
    val vod_pic: String = "",
    val vod_content: String = "",
    val icon_type: Int = 0,
    val vod_isend: Int = 0,
    val vod_total: Int = 0,
    val vod_serial: Int = 0,
    val is_local: Int = 0,
    val view_count: Int = 0,
    val collection_ad_num: Int = 0,
    val today_ad_count: Int = 0,
    val ad_unlock_num: Int = 0,
    var is_collect: Int = 0,
    var collect_count: Int = 0,
    val vod_collection: ArrayList<VodCollectionBean> = ArrayList(),
) : Serializable
