/*
 * Robolectric tests of HomeActivity against the test server, covering tab and speed bar state,
 * requests made on tab switches, push messages, update and promotion dialogs, back handling and
 * delayed start work. seed reaches the server's private seed object by reflection, so a test can
 * change what later answers contain. shown filters Robolectric's shown dialogs by type, and settle
 * waits until no dialog of the plain Dialog class is showing. calls counts the paths received
 * under /api/.
 */
package com.jalrilio.duanju.home

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.google.gson.*
import com.jalrilio.duanju.*
import com.jalrilio.duanju.http.api.*
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.activity.*
import com.jalrilio.duanju.ui.dialog.*
import com.jalrilio.duanju.ui.fragment.*
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerDetailAdapter.VideoViewHolder
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity
import com.jalrilio.duanju.ui.home.event.HomeVodSelectSpeedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class HomeTest : AppTest() {
    private val sp = SPUtils.getInstance()
    // The fragmentClass extra picks the tab to open; null leaves the default.
    private fun launch(tab: Class<*>? = null) = Robolectric.buildActivity(HomeActivity::class.java,
        Intent(getApplication(), HomeActivity::class.java).putExtra("fragmentClass", tab)).setup()
    private fun home() = launch().get()
    private fun calls(path: String) = server.received().count { it == "/api/$path" }
    // Dismissed dialogs stay in the shadow's list, so only the ones still showing are kept.
    private inline fun <reified D> shown() = ShadowDialog.getShownDialogs().filter { it is D && it.isShowing }
    private fun seed() = server.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(server) as JsonObject
    // Compares the exact class, so subclasses such as UpdateDialog do not hold this wait.
    private fun settle() = waitUntil { shown<Dialog>().none { it.javaClass == Dialog::class.java } }
    private fun token(t: String) = sp.put("token", t, true)
    private fun sem(vod: Int) = MineSpUtils.setSemInfo(InitApi.SemInfo().apply { vod_id = vod })
    private fun HomeActivity.nav() = findViewById<RecyclerView>(R.id.rv_home_navigation)
    private fun HomeActivity.tab(i: Int) = nav().getChildAt(i).performClick()
    private fun HomeActivity.at() = findViewById<ViewPager>(R.id.vp_home_pager).currentItem
    private fun HomeActivity.dark() = (nav().background as ColorDrawable).color == getColor(R.color.color_151515)
    private fun HomeActivity.bars() = listOf(nav(), findViewById<View>(R.id.rlSpeed)).map { it.visibility }

    @Test
    fun tabsAndSpeedBar() {
        val c = launch(CollectionFragment::class.java)
        val home = c.get()
        // CollectionFragment opens at pager item 3, with the fourth navigation child selected.
        assertTrue(home.at() == 3 && home.nav().getChildAt(3).isSelected)
        home.tab(1)
        assertTrue(home.at() == 1 && home.dark())
        home.tab(4)
        assertFalse(home.dark())
        // The selected tab 4 survives recreate.
        assertEquals(4, c.recreate().get().at())
        EventBus.getDefault().post(HomeVodSelectSpeedEvent(1))
        // Speed event 1 makes the navigation bar INVISIBLE and shows the speed bar; event 0
        // restores both.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), c.get().bars())
        EventBus.getDefault().post(HomeVodSelectSpeedEvent(0))
        assertEquals(listOf(View.VISIBLE, View.GONE), c.get().bars())
    }

    @Test
    fun tabSwitchSteps() {
        // A cloud_path with a leading space leaves cloud_url empty; with /c the stored URL ends in
        // /c.
        seed().addProperty("cloud_path", " bad")
        token("t")
        val home = home()
        home.tab(1)
        settle()
        assertEquals("", sp.getString("cloud_url"))
        seed().addProperty("cloud_path", "/c")
        token("")
        home.tab(1)
        settle()
        assertTrue(calls("user/login") == 0 && sp.getString("cloud_url").endsWith("/c"))
        home.tab(2)
        home.tab(3)
        waitUntil { calls("ad/config") == 2 }
        // By now three cloud URL requests and one login are counted.
        assertEquals(listOf(3, 1), listOf(calls("cloud/url"), calls("user/login")))
        token("")
        sem(3)
        home.switchFragment(0)
        // With no token and promotion vod 3 saved, switching to fragment 0 asks vod detail once
        // and ad config a third time.
        waitUntil { calls("vod/detail") == 1 && calls("ad/config") == 3 }
    }

    @Test
    fun pushMessages() {
        sp.put("cloud_message", "{data_type=1, vod_id=1, collection_id=1005}", true)
        var next = shadowOf(home()).nextStartedActivity
        // The stored cloud_message is read at launch, opens collection 1005 and is then cleared to
        // empty.
        assertEquals(listOf(1005, ""), listOf(next.getIntExtra("collection_id", 0), sp.getString("cloud_message")))
        // the pushed episode is the one the screen is at, and it is locked
        val d = Robolectric.buildActivity(HomeVodDetailActivity::class.java, next).setup().get()
        val rv = d.findViewById<RecyclerView>(R.id.rv_home_list)
        waitUntil { rv.childCount > 0 }
        advance(100)
        // Position 4 is the fifth episode, and its lock layer is shown.
        assertTrue(d.getCurrentPlayingPosition() == 4 && (rv.getChildAt(0).tag as VideoViewHolder).flLock.isShown)
        sp.put("is_show_tab", 1, true)
        sp.put("cloud_message", "{data_type=2, goods_id=12}", true)
        // With is_show_tab set to 1, a goods push opens GoodsActivity.
        next = shadowOf(home()).nextStartedActivity
        assertEquals(GoodsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun onlineSteps() {
        val up = seed().getAsJsonObject("upgrade")
        // Edits to the seed's upgrade object change later answers; version code 1 brings no update
        // dialog.
        up.addProperty("version_code", 1)
        token("t")
        val first = home()
        waitUntil { calls("user/update") == 1 }
        settle()
        assertTrue(sp.getString("google_ad_id") == "" && shown<UpdateDialog>().isEmpty())
        // updateUtility with an empty callback leads to a new token, as the next wait checks.
        FunUtil.updateUtility(first) {}
        waitUntil { sp.getString("token") != "t" }
        up.addProperty("version_code", 2)
        // Version 2 with force_update shows an update dialog; ok keeps the first one.
        up.addProperty("force_update", 1)
        home()
        waitUntil { sp.getString("google_ad_id") != "" }
        waitUntil { shown<UpdateDialog>().isNotEmpty() }
        val ok = shown<UpdateDialog>().last()
        // The next launch downloads a cover image, and its dialog cannot be cancelled.
        up.addProperty("download_url", "/series/id_1/cover.png")
        home()
        settle()
        assertFalse(shadowOf(shown<UpdateDialog>().last()).isCancelable)
        // Update downloads the file and checks it against the MD5 the server gives
        assertEquals(listOf(R.string.update_done, R.string.update_failed).map(getApplication()::getString),
            listOf(ok, shown<UpdateDialog>().last()).map { it.findViewById<TextView>(R.id.tv_dialog_status).also { s ->
                it.findViewById<View>(R.id.btn_dialog_ok).performClick()
                waitUntil { !s.text.endsWith("…") } }.text })
        assertEquals(2, calls("user/update"))
        assertTrue(shown<GuanNoticeDg>().isNotEmpty())
    }

    @Test
    fun storedPromotion() {
        sem(999)
        val h = home()
        waitUntil { calls("vod/detail") == 1 }
        settle()
        // The promotion for vod 999 requests detail once and leaves 999 saved.
        assertEquals(999, MineSpUtils.getSemInfo()!!.vod_id)
        sem(3)
        home()
        waitUntil { shown<VodPromotionDialog>().isNotEmpty() }
        // For vod 3 a promotion dialog appears and the saved id is reset to 0.
        assertEquals(0, MineSpUtils.getSemInfo()!!.vod_id)
        sem(3)
        repeat(2) { h.getVodPromotion() } // both asked before an answer, as at start and after the start's login
        waitUntil { calls("vod/detail") == 4 && shown<VodPromotionDialog>().size == 2 }
        Thread.sleep(300)
        advance(10)
        // After the short sleep and advance, still exactly two dialogs: one per call, no third.
        assertEquals(2, shown<VodPromotionDialog>().size)
    }

    @Test
    fun back() {
        val home = launch(CollectionFragment::class.java).get()
        // In select mode, the first back only leaves that mode, with no toast.
        CollectionFragment.selectable = true
        home.onBackPressed()
        assertFalse(CollectionFragment.selectable || ShadowToast.shownToastCount() > 0)
        home.onBackPressed()
        advance(1600)
        home.onBackPressed()
        advance(300)
        // Backs 1600 ms apart do not exit and show the exit hint; the next back within 300 ms
        // finishes.
        assertFalse(home.isFinishing)
        assertEquals(home.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast())
        home.onBackPressed()
        advance(300)
        assertTrue(home.isFinishing)
    }

    @Test
    fun timedSteps() {
        val c = launch()
        advance(1900)
        assertNull(shadowOf(c.get()).lastRequestedPermission)
        advance(200)
        // The notification permission is not requested at 1.9 s but has been by 2.1 s.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(c.get()).lastRequestedPermission.requestedPermissions)
        assertTrue(ShadowLog.getLogs().any { it.msg.endsWith("Topic  Subscribed") })
        for (away in listOf(599_000, 601_000)) {
            c.pause().stop()
            // backTime is moved back 599 s, then 601 s, either side of 600 s, before each restart.
            c.get().backTime -= away
            c.restart().resume()
        }
        waitUntil { calls("user/login") == 1 }
        Thread.sleep(300)
        // The sleep lets any second login arrive; the total stays at one.
        assertEquals(1, calls("user/login"))
    }
}
