/*
 * Holds the server's unlock result as a list of opened collection ids.
 */
package com.jalrilio.duanju.ui.home.bean

/**
 * The episodes an unlock request opened.
 */
data class GoldOrAdLockBean(
    val unlock_list: List<UnlockItem> = emptyList(),
) {
    data class UnlockItem(
        val collection_id: Int = 0,
    )
}
