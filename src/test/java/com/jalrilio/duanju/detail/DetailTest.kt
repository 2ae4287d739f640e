/*
 * Robolectric tests of the vod detail screen, run against the test server: each screen is opened
 * by calling D.start on a plain host activity and then building D from the intent that call
 * started. open remembers the controller in last, so a screen the new start finished is torn down
 * first, and close destroys whatever is left after each test. The D extensions read the first
 * attached page, its view holder and the player inside it, and plays waits until that player runs
 * at an expected adapter position. Checks rest on the paths the server received, its reports, the
 * latest dialog and the activities started on the shadow.
 */
package com.jalrilio.duanju.detail

import android.app.*
import android.app.AppOpsManager.*
import android.view.*
import android.view.View.*
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.*
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerDetailAdapter.VideoViewHolder
import com.jalrilio.duanju.ui.home.detail.*
import org.greenrobot.eventbus.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog as dialog

private typealias D = HomeVodDetailActivity

class DetailTest : AppTest() {
    /**
     * Created on first use and shared by every open call; its shadow hands out the intents that
     * D.start launched from it.
     */
    private val host by lazy { buildActivity(Activity::class.java).setup().get() }
    private var last: org.robolectric.android.controller.ActivityController<D>? = null
    private val got get() = server.received()
    /**
     * Recounted on every read, so waitUntil can poll it while requests arrive.
     */
    private val stats get() = got.count { it == "/api/stats/report" }
    private val bus = EventBus.getDefault()

    // Android destroys what start() closed
    private fun open(go: (Activity) -> Unit) = go(host).let {
        // This runs after go, so only a previous screen that the new start call finished is
        // paused, stopped and destroyed here, before the next one is built; a screen still running
        // is left for close.
        last?.takeIf { it.get().isFinishing }?.pause()?.stop()?.destroy()
        // nextStartedActivity takes the intent go just started from the host; the new controller
        // is kept in last.
        buildActivity(D::class.java, shadowOf(host).nextStartedActivity).setup().also { last = it }.get()
    }

    @After
    fun close() { last?.pause()?.stop()?.destroy() }

    private val D.rv get() = findViewById<RecyclerView>(R.id.rv_home_list)
    /**
     * The first attached child's tag is cast to VideoViewHolder; with no child, getChildAt returns
     * null and the cast throws.
     */
    private val D.page get() = rv.getChildAt(0).tag as VideoViewHolder
    /**
     * The nullable cast makes this null while the holder's player frame has no child.
     */
    private val D.player get() = (page.flPlayer.getChildAt(0) as VideoPlayerDetailView?)?.player
    private val D.pos get() = player!!.currentPosition
    private fun D.vis(id: Int) = findViewById<View>(id).visibility
    private fun D.plays(at: Int) =
        waitUntil { rv.childCount > 0 && player?.isPlaying == true }.also { assertEquals(at, page.layoutPosition) }
    /**
     * MotionEvent action codes 0, 2 and 1 are down, move and up, so this is one down, four moves
     * and one up at x 9; for up, y falls from 400 to 100, and the reversed list drags downward.
     * One second of fake time then passes before the caller checks.
     */
    private fun D.swipe(up: Boolean) = listOf(400f, 400f, 300f, 200f, 100f, 100f).let { if (up) it else it.reversed() }
        .forEachIndexed { i, y -> rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, listOf(0, 2, 2, 2, 2, 1)[i], 9f, y, 0)) }.also { advance(1000) }

    @Test
    fun loadPlaySwipe() = open { D.start(it, 1) }.run {
        plays(0)
        // indexOf gives -1 when login is missing, which falls outside the range, so login must
        // exist and come before the detail request.
        assertTrue(got.indexOf("/api/user/login") in 0 until got.indexOf("/api/vod/detail"))
        waitUntil { stats == 2 } // info, first frame
        // subList(1, 4) excludes index 4, giving the three episodes after the one shown.
        val next = getVodCollectionList().subList(1, 4).map { it.m3u8_url }
        waitUntil { next.all { MyVideoPreloadManager.getCacheStatus()[it] == "ok" } }
        swipe(true); plays(1)
        // No swipe here: 30 s of fake time moves playback on to page 2 by itself.
        advance(30_000); plays(2)
        swipe(true); swipe(true)
        assertEquals(3, page.layoutPosition)
    }

    @Test
    fun fullBean() {
        val a = open { D.start(it, 70) }.apply { plays(0) }
        val bean = a.getVodDetailBean()!!
        // Every episode is copied unlocked, and the one at index 4 gets an x appended to its URL;
        // the error report awaited after the swipe down to it depends on that.
        val eps = ArrayList(bean.vod_collection.map { it.copy(is_locked = 0) })
        eps[4] = eps[4].copy(m3u8_url = eps[4].m3u8_url + "x")
        // Requests before the second screen, so the last check sees only what that screen asked
        // for.
        val n = got.size
        open { D.start(it, 70, bean.copy(vod_collection = eps), 5) }.run {
            assertTrue(a.isDestroyed)
            // After 30 s the page is still 5 and its position is back under one second.
            plays(5); advance(30_000); plays(5)
            assertTrue(pos < 1000)
            swipe(false)
        }
        waitUntil { "/api/report/error" in got }
        assertFalse("/api/vod/detail" in got.drop(n))
    }

    @Test
    fun loadErrorAndMenus() = open { server.stop(); D.start(it, 2) }.run {
        waitUntil { vis(R.id.rlError) == VISIBLE }
        server = backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT)
        findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(VISIBLE, vis(R.id.loadingProgress))
        plays(0); page.tvSelect.performClick()
        dialog().findViewById<ViewGroup>(R.id.gl_set_num).getChildAt(1).performClick()
        plays(1)
        page.ivMore.performClick()
        val more = dialog()
        more.findViewById<View>(R.id.tv_more_feedback).performClick()
        waitUntil { feedbackPop?.isShowing == true }
        feedbackPop!!.contentView.findViewById<ViewGroup>(R.id.ll_feedback_tags).getChildAt(0).performClick()
        // Picture in picture is set to MODE_ERRORED for this app, and confirming the dialog that
        // the pip switch then shows starts an action containing PICTURE.
        shadowOf(getSystemService(AppOpsManager::class.java)).setMode(OPSTR_PICTURE_IN_PICTURE, applicationInfo.uid, packageName, MODE_ERRORED)
        more.findViewById<View>(R.id.sw_pip).performClick()
        dialog().findViewById<View>(R.id.tv_sure).performClick()
        val s = shadowOf(this)
        assertTrue("PICTURE" in s.nextStartedActivity.action!!)
        page.llTags.getChildAt(0).performClick()
        assertTrue("SingleRank" in s.nextStartedActivity.getStringExtra("fragment")!!)
        page.tvTitle.performClick()
        assertTrue("DetailInfo" in s.nextStartedActivity.component!!.className)
        page.ivScreen.performClick()
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, requestedOrientation)
        bus.post(com.jalrilio.duanju.ui.home.event.VodSelectSpeedEvent(2f))
        val t = pos
        // At speed 2, one second of fake time moves the position by 2000 ms.
        advance(1000); assertEquals(2000, pos - t)
        onBackPressed()
        assertTrue(dialog() is com.jalrilio.duanju.ui.home.dialog.HomeVodRecommendDialog)
    }

    @Test
    fun historyLikeCollect() {
        // Episode 1 plays about three seconds before the screen pauses; the later opens resume
        // from that position.
        open { D.start(it, 2) }.run { plays(0); swipe(true); plays(1); advance(3000); last!!.pause() }
        fun look() = open { D.start(it, 2, true, 2001, 0, false, false) }.apply { waitUntil { getVodCollectionList().size == 6 } }
        look().run {
            // The look screen starts at page 0 near the beginning; clicking rl_top_look after 1.6
            // s jumps to page 1 at 3 s or more.
            plays(0); assertTrue(pos < 3000); advance(1600); findViewById<View>(R.id.rl_top_look).performClick()
            plays(1); assertTrue(pos >= 3000)
        }
        open { D.start(it, 2) }.run { plays(1); assertTrue(pos >= 3000) }
        val a = look()
        // advance adds up, so rl_top_look is sampled at 1.4 s, 1.6 s and 6.6 s after opening:
        // hidden, shown, hidden.
        assertEquals(listOf(GONE, VISIBLE, GONE), listOf(1400L, 200, 5000).map { advance(it); a.vis(R.id.rl_top_look) })
        ButtonClickUtils::class.java.getDeclaredField("lastClick").run { isAccessible = true; setLong(null, 0) }
        val ev = ArrayList<Any>()
        // Subscribes to Any, so every post on the default bus lands in ev while it is registered.
        val sub = object { @Subscribe fun on(e: Any) = ev.add(e) }
        bus.register(sub)
        val p = a.page; val ep = a.getVodCollectionList()[0]
        waitUntil { ep.is_item_load }
        p.ivLike.performClick(); advance(500); p.ivCollect.performClick()
        // The counts change on click, before the server answers; the flags are awaited next.
        assertEquals(listOf("861", "191"), listOf(p.tvLike.text, p.tvCollect.text))
        waitUntil { ep.is_like == 1 && a.getVodDetailBean()!!.is_collect == 1 }
        assertEquals(2, ev.count { it is RefreshLikeEvent || it is RefreshCollectionEvent })
        bus.unregister(sub)
        // With another activity on top, the posted event still lowers the collect count from 191
        // to 190.
        buildActivity(Activity::class.java).setup()
        bus.post(RefreshCollectionEvent(2, 2))
        assertEquals("190", p.tvCollect.text)
    }

    @Test
    fun recommendationAndPip() = open {
        val url = "$apiHost/series/id_4/translated/pt/2.mp4"
        val rec = com.jalrilio.duanju.ui.home.bean.VodRecommendBean(4, show_collection_id = 4002, show_collection_play_url = url)
        D.start(it, 4, rec, true, 4002, 5000, true)
    }.run {
        plays(0)
        // At first the adapter holds only the recommended episode, started at 5000 ms or later.
        assertTrue(rv.adapter!!.itemCount == 1 && pos >= 5000)
        waitUntil { rv.adapter!!.itemCount == 6 }
        // When all six arrive, the same episode sits at position 1 and keeps playing past 5000 ms.
        plays(1); assertTrue(pos > 5000)
        page.ivMore.performClick(); dialog().findViewById<View>(R.id.sw_pip).performClick()
        // With the pip switch on, userLeaving then pause enters picture in picture while the
        // player keeps playing.
        advance(5000); last!!.userLeaving().pause()
        assertTrue(isInPictureInPictureMode && player!!.isPlaying)
        onPictureInPictureModeChanged(true, resources.configuration)
        // 4 rewind 1 pause 2 play 3 forward; NO_CREATE|IMMUTABLE
        fun act(code: Int) = PendingIntent.getBroadcast(this, code, android.content.Intent("media_control"), 0x24000000).send().also { advance(0) }
        act(1); assertFalse(player!!.isPlaying)
        val t = pos
        act(4); assertEquals(t - 10_000, pos)
        // A second rewind followed by one forward ends at 10,000 ms.
        act(4); act(3); assertEquals(10_000, pos)
        act(2); waitUntil { player!!.isPlaying }
        val t0 = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - t0 > 3100 } // played on in the window, then it closes
        last!!.stop()
        onPictureInPictureModeChanged(false, resources.configuration)
        // Leaving picture in picture after stop finishes the screen and keeps a history position
        // of 10,000 ms or more for vod 4.
        assertTrue(isFinishing && com.jalrilio.duanju.database.LookHistoryDao.getInstance().queryItemHistory(4)!!.look_position >= 10_000)
        waitUntil { server.reports().any { it["event"] == "watch_time" } }
    }
}
