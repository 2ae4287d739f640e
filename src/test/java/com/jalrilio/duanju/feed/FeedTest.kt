/*
 * Robolectric tests of the feed in HomeActivity's second tab, run against the test server. open
 * sets a reflected click field, stores main tab 0, builds HomeActivity, taps tab 1 and takes the
 * HomeFragment from the pager adapter; every view helper then reads from that fragment, the first
 * attached page's holder and its PlayerView. Checks count the paths the server received under
 * /api/, read the on-screen log views and inspect bus events and started activities. end destroys
 * the activity unless a test already did.
 */
package com.jalrilio.duanju.feed

import android.net.ConnectivityManager
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.google.android.exoplayer2.ui.PlayerView
import com.hjq.base.FragmentPagerAdapter
import com.jalrilio.duanju.*
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.home.HomeFragment
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerVideoAdapter
import com.jalrilio.duanju.ui.home.dialog.HomeMoreDialog
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class FeedTest : AppTest() {
    lateinit var c: ActivityController<HomeActivity>
    lateinit var f: HomeFragment
    /**
     * These getters re-read on every access, so after a swipe they point at the page attached
     * first.
     */
    val rv get() = v(R.id.rv_home_list) as RecyclerView
    val h get() = rv.getChildAt(0).tag as SinglePlayerVideoAdapter.VideoViewHolder
    val items get() = (rv.adapter as SinglePlayerVideoAdapter).videoItems
    val pv get() = h.flPlayer.getChildAt(0) as PlayerView
    val bus get() = EventBus.getDefault()
    val logs get() = v(R.id.logRecyclerView) as RecyclerView
    fun v(id: Int) = f.view!!.findViewById<View>(id)
    fun t(w: View) = (w as TextView).text.toString()
    fun n(p: String) = server.received().count { it == "/api/$p" }
    val list get() = n("vod/recommend_list")
    fun err() = v(R.id.rlError).isShown
    fun tab(i: Int) = c.get().findViewById<RecyclerView>(R.id.rv_home_navigation).getChildAt(i).performClick()
    fun next() = shadowOf(c.get()).nextStartedActivity
    /**
     * 600 ms of fake time passes before each click, spacing taps apart.
     */
    fun tap(w: View) = advance(600).also { w.performClick() }
    fun playing() = waitUntil { rv.childCount > 0 && pv.player?.isPlaying == true }
    fun sp(k: String, s: String) = SPUtils.getInstance().put(k, s, true)

    // fresh app state
    fun open(play: Boolean = true) {
        // Sets ButtonClickUtils.lastClick to -500 by reflection, the same value at the start of
        // every test.
        ButtonClickUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, -500)
        AppApplication.setMainTabIndex(0)
        c = buildActivity(HomeActivity::class.java).setup()
        tab(1)
        f = (c.get().findViewById<ViewPager>(R.id.vp_home_pager).adapter as FragmentPagerAdapter<*>).getItem(1) as HomeFragment
        // open(false) skips the wait for playback when the feed is not expected to play.
        if (play) playing()
    }

    @After
    fun end() { if (!c.get().isDestroyed) c.pause().stop().destroy() }

    fun swipe() {
        // Action codes 0, 2, 2, 1 are down, two moves and up; y goes 300, 180, 60, -60, an upward
        // drag to the next page.
        for ((i, a) in listOf(0, 2, 2, 1).withIndex()) rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 9f, 300f - 120 * i, 0))
        advance(1000)
    }

    @Test
    fun firstLoadLogsInPlaysAndPreloads() {
        open()
        assertTrue(n("user/login") == 1 && !err() && !v(R.id.loadingProgress).isShown && t(v(R.id.logplayerurl)).endsWith("id_1 1.mp4"))
        v(R.id.layoutlog).visibility = View.VISIBLE
        // Time advances inside the wait so the log list can refresh until its top line reports the
        // next video cached.
        waitUntil { advance(500); t(logs.getChildAt(0)) == "id_2 1.mp4 cache status:ok" }
        assertEquals(5, logs.adapter!!.itemCount)
    }

    @Test
    fun offlineOrFailedLoginShowsErrorAndRetryLoads() {
        // With no active network, open shows the error without requesting the list.
        shadowOf(AppApplication.getInstance().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open(false)
        assertTrue(err() && list == 0)
        server.stop()
        // Retry with the server down clears the error at once, and it returns when the request
        // fails.
        tap(v(R.id.btn_retry))
        assertFalse(err())
        waitUntil { err() }
        server = BackendServer.start()
        tap(v(R.id.btn_retry))
        playing()
        assertFalse(err())
    }

    @Test
    fun swipePlaysNextPageAndLoadsMoreOnceAtATime() {
        open()
        val h0 = h
        // Real time passes here, and the report awaited below must carry a seconds value from 2 to
        // 9.
        Thread.sleep(2100)
        swipe()
        playing()
        // the page swiped away reports its seconds of play
        waitUntil { server.reports().any { it["data"]!!.matches(Regex(".*\"kind\":1,.*\"seconds\":[2-9].*")) } }
        // The swiped-away holder's player frame is emptied and only one list request has been
        // made.
        assertTrue(t(v(R.id.logplayerurl)).endsWith("id_2 1.mp4") && h0.flPlayer.childCount == 0 && list == 1)
        swipe()
        val vm = f.getMViewModel()
        waitUntil { list == 2 && !vm.isLoadingMore.get() }
        // With isLoadingMore forced on, the third swipe asks for no more, so the list count stays
        // 2.
        vm.isLoadingMore.set(true)
        swipe()
        playing()
        assertEquals(2, list)
    }

    @Test
    fun likeAndCollectToggleAtOnce() {
        open()
        swipe()
        playing()
        val b = items[1]
        // k is 1, then 0: the first pass turns like and collect on, giving 861 and 191; the second
        // turns them off, giving 860 and 190.
        for (k in 1 downTo 0) {
            tap(h.ivLike)
            tap(h.ivCollect)
            assertEquals("${860 + k} ${190 + k}", t(h.tvLikeCount) + " " + t(h.tvCollectCount))
            waitUntil { b.is_like == k && b.is_collect == k }
            assertEquals(190 + k, b.collect_count)
        }
        assertTrue(n("vod/like") == 2 && n("vod/collect") == 2)
    }

    /**
     * Counts HomeSearchEvent posts only while the test object is registered.
     */
    var searches = 0
    @Subscribe fun on(e: HomeSearchEvent) { searches++ }

    @Test
    fun buttonsOpenScreensAndEpisodeChangesReturn() {
        open()
        bus.register(this)
        tap(v(R.id.iv_home_search))
        bus.unregister(this)
        tap(h.llTags.getChildAt(0))
        val tp = next()
        // The first tag opens SingleRankFragment with the topic name from the server's data.
        assertTrue("SingleRankFragment" in tp.getStringExtra("fragment")!! && tp.getBundleExtra("bundle")!!.getString("topic_name") == "Identidade Oculta")
        tap(h.tvTitle)
        assertTrue(next().component!!.className.endsWith("DetailInfoActivity"))
        tap(h.ivMore)
        assertTrue(searches == 1 && ShadowDialog.getLatestDialog() is HomeMoreDialog)
        advance(2000)
        val at = pv.player!!.currentPosition
        h.tvDetail.performClick()
        // The detail intent carries the position read just before the click.
        assertEquals(at, next().getLongExtra("look_position", 0))
        buildActivity(android.app.Activity::class.java).setup() // another screen on top
        bus.post(RefreshCollectionEvent(1, 1))
        bus.post(RefreshLikeEvent(1, 1001))
        // Events posted while another activity is on top still update item 0, and the collect
        // count reads 331.
        assertTrue(items[0].is_collect == 1 && t(h.tvCollectCount) == "331" && items[0].is_like == 1)
    }

    @Test
    fun finishedVideoOpensSeriesAndPlayIsReported() {
        open()
        waitUntil { n("stats/report") == 1 }
        advance(30_000)
        // When the first video ends after 30 s, the series screen opens for collection 1001.
        assertEquals(1001, next().getIntExtra("collection_id", 0))
        waitUntil { n("stats/report") == 2 }
        // A broken URL on the next item makes the swipe to it send one error report and a third
        // stats report.
        items[1] = items[1].copy(show_collection_play_url = "$apiHost/none")
        swipe()
        waitUntil { n("report/error") == 1 && n("stats/report") == 3 }
        items[2] = items[2].copy(show_collection = 0, show_collection_play_url = "$apiHost/series/id_3/cover.png")
        swipe()
        playing()
        assertTrue(t(v(R.id.logplayerurl)).endsWith("id_3 ")) // a path of four segments
        advance(30_000)
        assertNull(next().component) // the permission request
    }

    @Test
    fun hiddenFeedWaitsForInitPausesResumesAndReleases() {
        // A saved token and p2p flag, then tab 0, keep the feed hidden while the app starts.
        sp("token", "t")
        sp("p2p_enable", "1")
        open(false)
        tab(0)
        advance(1400)
        waitUntil { n("user/info") == 1 }
        // While hidden, only user info is requested: no list and no login.
        assertEquals(0, list + n("user/login"))
        advance(100)
        // The hidden page is paused with no player, and the log list stays empty.
        waitUntil { t(v(R.id.logplayerstatus)).endsWith("Pause") && pv.player == null }
        val p = pv
        assertEquals(0, logs.adapter!!.itemCount)
        tab(1)
        playing()
        advance(2000)
        c.pause()
        // Pause detaches the player from the kept PlayerView; resume plays on from 2000 ms or
        // more.
        assertNull(p.player)
        c.resume()
        playing()
        assertTrue(p.player!!.currentPosition >= 2000)
        c.pause().stop().destroy()
        // Destroying the activity unregisters the fragment from the bus.
        assertFalse(bus.isRegistered(f))
    }
}
