/*
 * Walks the home tabs and the ranking lists against the test backend: theater channels, tasks,
 * watch history with select and delete, the mine page and topic paging. tab builds HomeActivity
 * from the intent that HomeActivity.startFragment starts on the application, waits for a stored
 * token, then taps navigation child i. rank opens ContainerActivity directly with a
 * SingleRankFragment for one topic name. history writes rows into the local history table, so the
 * history list fills without any request.
 */
package com.jalrilio.duanju.tabs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.jalrilio.duanju.*
import com.jalrilio.duanju.database.LookHistoryDao
import com.jalrilio.duanju.database.table.LookHistoryEntry
import com.jalrilio.duanju.http.api.OrderCreateApi
import com.jalrilio.duanju.http.api.VodUnlockApi
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.activity.*
import com.jalrilio.duanju.ui.fragment.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class TabsTest : AppTest() {
    private val app get() = getApplication()
    /**
     * Reading this takes the next started intent off the queue, so each read sees a newer one.
     */
    private val next get() = shadowOf(app).nextStartedActivity
    private val dao get() = LookHistoryDao.getInstance()
    private fun post(e: Any) = EventBus.getDefault().post(e)
    // Home as the splash opens it (logs in), then tab i tapped
    private fun tab(i: Int) = buildActivity(HomeActivity::class.java, HomeActivity.startFragment(app).let { next }).setup().get().also {
        // Waits for a non-empty token, i.e. for the login to finish.
        waitUntil { SPUtils.getInstance().getString("token") > "" }
        it.findViewById<ViewGroup>(R.id.rv_home_navigation).getChildAt(i).performClick()
    }
    /**
     * The topic is chosen by name alone, with topic_id 0.
     */
    private fun rank(name: String) = buildActivity(ContainerActivity::class.java, Intent()
        .putExtra("acvitity_title", name).putExtra("fragment", SingleRankFragment::class.java.canonicalName)
        .putExtra("bundle", Bundle().apply { putString("topic_name", name); putInt("topic_id", 0) })).setup().get()
    /**
     * Waits for exactly n laid-out rows.
     */
    private fun Activity.rows(id: Int, n: Int) = findViewById<RecyclerView>(id).also { waitUntil { it.childCount == n } }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.texts(vararg id: Int) = id.joinToString("") { findViewById<View>(it).texts() }
    private fun View.texts(): String = if (visibility != View.VISIBLE) "" else if (this is TextView) "$text|"
        else if (this is ViewGroup) (0 until childCount).joinToString("") { getChildAt(it).texts() } else ""
    /**
     * Entry n gets name "Sn", collection id n*1001, episode name "n", position 5000 and update
     * time n, so higher ids are newer and are listed first.
     */
    private fun history(vararg ids: Int) = ids.forEach { dao.insertHistory(LookHistoryEntry().apply {
        id = it; vod_name = "S$it"; collection_id = it * 1001; collection_name = "$it"; look_position = 5000; update_time = it * 1L
    }) }

    @Test
    fun theater() {
        val rv = tab(0).rows(R.id.rv_theater_channel, 3)
        assertEquals("Populares|Romance|Vingança|", rv.texts())
        rv.getChildAt(0).performClick()
        val c = buildActivity(ContainerActivity::class.java, next).setup().get()
        // Tapping a channel opens a container titled with that channel; the asserted texts are
        // those of its second rank row.
        assertEquals("Populares|A Volta da Rainha|Vingança,Traição|", c.texts(R.id.tv_container_title) + c.rows(R.id.rv_rank_list, 2).getChildAt(1).texts())
    }

    @Test
    fun tasks() {
        val h = tab(2)
        h.rows(R.id.rv_task_list, 2)
        assertEquals("Sign in today|Day 1|+10 coins · To do|Watch 3 episodes|+20 coins · To do|Unlock an episode|+30 coins · To do|",
            h.texts(R.id.tv_task_sign) + h.findViewById<ViewGroup>(R.id.rv_task_sign).getChildAt(0).texts() + h.texts(R.id.rv_task_list))
        // Posts an unlock directly; the task list only shows the change after leaving tab 2 and
        // coming back.
        EasyHttp.post(h).api(VodUnlockApi(1, 1003, 3)).request(HttpCallbackProxy<Any>(null))
        waitUntil { server.received().contains("/api/vod/unlock") }
        for (i in listOf(0, 2)) h.findViewById<ViewGroup>(R.id.rv_home_navigation).getChildAt(i).performClick()
        waitUntil { h.texts(R.id.rv_task_list).endsWith("+30 coins · Done|") }
    }

    @Test
    fun watchHistory() {
        history(1)
        val h = tab(3)
        h.rows(R.id.rv_collection_history, 1)
        history(2)
        // The refresh event reloads the table, so S2, the newer entry, is listed first.
        post(RefreshHistoryEvent(0))
        val rv = h.rows(R.id.rv_collection_history, 2)
        assertEquals("S2|Last watched EP2|S1|Last watched EP1|", rv.texts())
        rv.getChildAt(1).performClick()
        // Tapping S1 starts playback with its stored ids and position, with main_look set.
        assertEquals("1 1001 5000 true", with(next) { "${getIntExtra("vod_id", 0)} ${getIntExtra("collection_id", 0)} " +
            "${getLongExtra("look_position", 0)} ${getBooleanExtra("main_look", false)}" })
    }

    @Test
    fun selectMode() {
        history(1, 2)
        val h = tab(3)
        val rv = h.rows(R.id.rv_collection_history, 2)
        rv.getChildAt(1).performLongClick()
        // Row 0 is tapped once and row 1 twice, so only S2 remains selected and the delete removes
        // it.
        for (r in listOf(0, 1, 1)) rv.getChildAt(r).performClick()
        advance(10)
        assertEquals("|S2|Last watched EP2||S1|Last watched EP1|Delete|", h.texts(R.id.rv_collection_history, R.id.btn_collection_delete))
        h.click(R.id.btn_collection_delete)
        // Delete leaves select mode, starts nothing and leaves only entry 1 in the table.
        assertEquals(listOf(false, null, 1), listOf(CollectionFragment.selectable, next, dao.queryAllHistory().single().id))
        h.rows(R.id.rv_collection_history, 1).getChildAt(0).performLongClick()
        assertTrue(CollectionFragment.selectable)
        // Back leaves select mode; selectable is a static flag on CollectionFragment.
        h.onBackPressed()
        assertFalse(CollectionFragment.selectable)
    }

    @Test
    fun mine() {
        server.stop() // at start; a later tab switch logs in
        val h = buildActivity(HomeActivity::class.java, HomeActivity.startFragment(app, MineFragment::class.java).let { next }).setup().get()
        // The first load must fail and finish before the server is restarted on the same port.
        waitUntil { !h.isInitLoading }
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        // Switching to tab 2 and back to tab 4 logs in and loads the user.
        h.findViewById<ViewGroup>(R.id.rv_home_navigation).getChildAt(2).performClick()
        h.findViewById<ViewGroup>(R.id.rv_home_navigation).getChildAt(4).performClick()
        waitUntil { h.texts(R.id.tv_mine_coin).length > 1 }
        assertEquals("User 10001|Not a VIP yet|Coins: 0 · Bonus: 0|", h.texts(R.id.tv_mine_nickname, R.id.tv_mine_vip, R.id.tv_mine_coin))
        h.click(R.id.tv_mine_vip_entry)
        assertEquals("User 10001", next.getStringExtra("nick_name"))
        h.click(R.id.tv_mine_store_entry)
        assertEquals(GoodsActivity::class.java.name, next.component!!.className)
        // Creates an order for goods 21; markOrderPaid is retried until the order exists, then
        // RefreshUserEvent reloads the VIP status.
        EasyHttp.post(h).api(OrderCreateApi(21)).request(HttpCallbackProxy<Any>(null))
        waitUntil { server.markOrderPaid(server.lastOrderId()) }
        post(RefreshUserEvent())
        waitUntil { h.texts(R.id.tv_mine_vip) == "Valid until: ${LocalDate.now().plusDays(7)}|" }
    }

    @Test
    fun topicList() {
        val c = rank("Romance")
        val rv = c.rows(R.id.rv_rank_list, 3)
        // The first row of the topic list.
        assertEquals("Romance|O Herdeiro Escondido|Identidade Oculta,Romance|", c.texts(R.id.tv_container_title) + rv.getChildAt(0).texts())
        rv.getChildAt(1).performClick()
        assertEquals(2, next.getIntExtra("vod_id", 0))
    }

    @Test
    fun topicPaging() {
        val rv = rank("Vingança").rows(R.id.rv_rank_list, 2)
        val topics = { server.received().count { it == "/api/topic/vod_list" } }
        // Each scroll to the last row waits for the second page request; the count staying at 2
        // after the second scroll, with two items, shows that the empty second page ended paging.
        repeat(2) { rv.smoothScrollToPosition(1); waitUntil { rv.scrollState == 0 && topics() == 2 }; Thread.sleep(300); advance(10) }
        assertEquals(listOf(2, 2), listOf(topics(), rv.adapter!!.itemCount))
    }
}
