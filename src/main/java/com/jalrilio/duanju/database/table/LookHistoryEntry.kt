/*
 * Plain holder for one history row. Each field matches the column of the same name, and a new
 * entry carries 0 and empty strings until set.
 */
package com.jalrilio.duanju.database.table

/** One watched series: where the user stopped (collection_order is the episode's list index). */
class LookHistoryEntry {
    var id: Int = 0
    var vod_name: String = ""
    var theme: String = ""
    var vod_pic: String = ""
    var icon_type: Int = 0
    var vod_isend: Int = 0
    var vod_total: Int = 0
    var vod_serial: Int = 0
    var duration: Long = 0
    /**
     * duration and look_position are Long and are stored in INTEGER columns.
     */
    var look_position: Long = 0
    var collection_id: Int = 0
    var collection_name: String = ""
    var collection_order: Int = 0
    var is_local: Int = 0
    var view_count: Int = 0
    var update_time: Long = 0
}
