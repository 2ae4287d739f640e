/*
 * Drives the recommend dialog that opens when the user backs out of the episode screen, and the
 * episode info screen, under Robolectric against the backend started by AppTest. Each test starts
 * a screen from a plain host activity and builds the started intent with next, which records a
 * destroy callback in made so the After hook tears every built screen down. dialog must run before
 * the helpers that read g, vp and pm, since it sets a and g and waits for the player manager to
 * bind a holder. closed pops and runs the last recorded destroy callback itself, so it may only
 * follow a next or a direct build that pushed one.
 */
package com.jalrilio.duanju.recommend

import android.app.Activity
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.Gson
import com.jalrilio.duanju.*
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.home.adapter.*
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.detail.*
import com.jalrilio.duanju.ui.home.dialog.*
import com.jalrilio.duanju.ui.home.view.recommend.VideoPlayerRecommendView
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class RecommendTest : AppTest() {
    // Lazy, so each test builds at most one host, and only when it starts a screen; every started
    // intent is read off this host's shadow.
    private val host by lazy { buildActivity(Activity::class.java).setup().get() }
    private val made = mutableListOf<() -> Any>()
    // The destroy callback is recorded before setup, so a screen whose setup throws is still
    // destroyed by the After hook.
    private fun <T : Activity> next(c: Class<T>) = buildActivity(c, shadowOf(host).nextStartedActivity).also { made += it::destroy }.setup().get()
    // Destroys the screens in the order they were built.
    @After fun destroy() = made.forEach { it() }
    // Resource id behind what a view shows: an ImageView's own drawable, otherwise the view's
    // background.
    private fun res(v: View) = shadowOf(if (v is ImageView) v.drawable else v.background).createdFromResId
    private lateinit var a: Activity
    private lateinit var g: HomeVodRecommendDialog
    // Getters, so vp and pm always follow the dialog that dialog last assigned to g; the !! makes
    // a missing pager or player manager fail at once.
    private val vp get() = g.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager2)!!
    private val pm get() = g.playerManager!!

    private fun dialog() {
        HomeVodDetailActivity.start(host, 1)
        // Pressing back on the freshly built episode screen is what opens the recommend dialog,
        // which is then read back as the latest dialog.
        a = next(HomeVodDetailActivity::class.java).apply { onBackPressed() }
        g = ShadowDialog.getLatestDialog() as HomeVodRecommendDialog
        // pm and its holder stay null until the player manager binds to a page, so nothing may
        // read them before this wait ends.
        waitUntil { pm.holder != null }
    }
    private fun click(id: Int) = g.findViewById<View>(id)!!.performClick()
    // i is a position among the pager's laid-out children, not an adapter position.
    private fun page(i: Int) = (vp.getChildAt(0) as RecyclerView).getChildAt(i)
    // Title followed by the label texts as a list, e.g. "Carma[Casamento Forçado, Romance,
    // Vingança]"; a series without labels ends in "[]".
    private fun shown() = "${g.findViewById<TextView>(R.id.tv_title)!!.text}" + g.findViewById<LinearLayout>(R.id.ll_label)!!.run { (0 until childCount).map { (getChildAt(it) as TextView).text } }
    // the episode screen is destroyed with the recommend player
    private fun closed() = assertTrue(!g.isShowing && a.isFinishing).let { made.removeAt(made.lastIndex)(); assertNull(g.playerManager)
        // A missing extra reads as 0.
        shadowOf(a).nextStartedActivity?.run { listOf("vod_id", "collection_id").map { getIntExtra(it, 0) } } }

    @Test
    fun recommendDialogOnBack() {
        dialog()
        assertTrue(shown().startsWith("Asas"))
        // Side pages are tilted: the two children before the centred one sit at +25 degrees, the
        // centred one at 0, the two after it at -25.
        assertEquals(listOf(25, 25, 0, -25, -25), (0..4).map { page(it).rotationY.toInt() })
        val cur = pm.holder.binding
        val v = pm.player
        waitUntil { !cur.cover.isShown }
        // Once the cover hides, the one shared player view sits in the current page's container
        // and that page's image uses the recommend background.
        assertEquals(listOf(cur.playerContainer, 0, R.drawable.bg_home_detail_recommend_img), listOf(v.parent, v.errorLayout.visibility, res(cur.imageView)))
        // Swiping one page back must move the same player view into the new page's container,
        // leaving the old container empty and its image visible.
        vp.setCurrentItem(vp.currentItem - 1, true)
        waitUntil { "Carma[Casamento Forçado, Romance, Vingança]" in shown() }
        assertEquals(listOf(pm.holder.binding.playerContainer, 0, 0), listOf(v.parent, cur.playerContainer.childCount, cur.imageView.visibility))
        vp.setCurrentItem(vp.currentItem + 3, true)
        waitUntil { shown() == "Vá Torcer, Bebê! [dublado][]" }
        // btPlay starts the episode screen for the shown series; peeking leaves the intent queued
        // so that closed can still read its extras.
        click(R.id.btPlay)
        val play = shadowOf(a).peekNextStartedActivity()
        // 82 and 17790 are the vod_id and collection_id extras of the intent that btPlay started.
        assertEquals(listOf(82, 17790), closed())
        // Opens the played series from that intent and records its destroy, so the closed call in
        // each loop round below pops the right screen.
        buildActivity(HomeVodDetailActivity::class.java, play).also { made += it::destroy }.setup()
        // Waits for the episode list request before the dialog is reopened.
        waitUntil { "/api/vod/collection_info" in server.received() }
        // Each exit route reopens and closes the dialog: leave and back start nothing, while
        // tapping the second page's image starts that series with ids 70 and 21327.
        assertEquals(listOf(null, null, listOf(70, 21327)), listOf<() -> Unit>({ click(R.id.btLeave) },
            { g.onBackPressed() }, { page(1).findViewById<View>(R.id.imageView).performClick() }).map { dialog(); it(); closed() })
    }

    @Test
    fun recommendPlayer() {
        // The type code comes from the URL suffix: an upper-case .MPD, .m3u8, .ism/Manifest and a
        // plain .mp4 each map to a different code.
        assertEquals(listOf(0, 2, 1, 4), listOf("a.MPD", "b.m3u8", "c.ism/Manifest", "d.mp4").map(VideoPlayerRecommendView::getMediaType))
        dialog()
        val c = pm.holder.binding
        val v = pm.player
        waitUntil { !c.cover.isShown }
        // Showing the cover again checks that setting a new URL hides it once playback starts.
        c.cover.visibility = View.VISIBLE
        v.setUrl("$apiHost/series/id_1/translated/pt/1.mp4")
        waitUntil { !c.cover.isShown && pm.isPlaying }
        // 2 s at normal speed, 1 s paused (not counted), then 1 s at 2x, which adds 2 s, so the
        // position expected below is about 4000 ms, within 500 ms.
        advance(2000); pm.pause(); advance(1000)
        pm.setSpeed(2f); pm.resume(); advance(1000)
        // With the server stopped the reload fails and shows the error layout; a server restarted
        // on the same port lets retry resume from the kept position.
        v.pauseSaving(); server.stop(); v.reload()
        waitUntil { v.errorLayout.isShown }
        server = BackendServer.start(BackendServer.DEFAULT_PORT); v.retryButton.performClick()
        waitUntil { pm.isPlaying }
        assertEquals(4000.0, v.position.toDouble(), 500.0)
        // After release, retry must not create a new player.
        pm.release()
        v.retryButton.performClick()
        assertNull(v.player)
    }

    @Test
    fun seriesInfo() {
        val events = mutableListOf<String>()
        // A subscriber to Any receives every posted event; each is kept as its JSON form.
        val sub = object { @Subscribe fun on(e: Any) { events += Gson().toJson(e) } }
        EventBus.getDefault().register(sub)
        HomeVodDetailInfoActivity.start(host, 1, 2)
        // Sets the static lastClick timestamp to -500 through reflection, so the first taps on the
        // new screen are not taken for repeated clicks.
        ButtonClickUtils::class.java.getDeclaredField("lastClick").run { isAccessible = true; setLong(null, -500) }
        a = next(HomeVodDetailInfoActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_info_recommend)!!
        fun row(i: Int) = rv.getChildViewHolder(rv.getChildAt(i)) as VodInfoRecommendAdapter.ViewHolder
        // The info screen lists five recommended series.
        waitUntil { rv.childCount == 5 }
        var ok = false
        // Auto-login must report success before the collect taps.
        FunUtil.autoLogin(a as HomeVodDetailInfoActivity) { ok = it }
        waitUntil { ok }
        // Screen name, then for rows 0 to 2 the tag text when shown plus the count: "New21.8K" is
        // tag "New" with count "21.8K", and the third row shows no tag.
        assertEquals("O Herdeiro Escondido New21.8K Hot98.2K 12.4K", (0..2).joinToString(" ", "${a.findViewById<TextView>(R.id.tv_info_name)!!.text} ") {
            row(it).run { "${if (tagView.isShown) tagView.text else ""}${countView.text}" } })
        for (want in listOf(R.drawable.ic_home_detail_info_collection, R.drawable.ic_home_detail_info_uncollection)) {
            // Each tap comes 500 ms after the last; the first tap collects and the second
            // uncollects, and the icon follows each change.
            advance(500); row(0).collectIcon.performClick()
            waitUntil { res(row(0).collectIcon) == want }
        }
        row(1).contentLayout.performClick()
        a.findViewById<GridLayout>(R.id.gl_info_episodes)!!.getChildAt(3).performClick()
        EventBus.getDefault().unregister(sub)
        // The expected events in order: one that serializes to {}, collect (status 1) and
        // uncollect (status 2) of vod 2, opening vod 3 from row 1, and episode position 3 from the
        // fourth grid child.
        assertEquals("""true [{}, {"vodId":2,"status":1}, {"vodId":2,"status":2}, {"vodId":3}, {"position":3}]""", "${a.isFinishing} $events")
        (rv.adapter as VodInfoRecommendAdapter).updateItems(listOf(VodRecommendBean(icon_type = 3)))
        // Replacing the items with one bean of icon_type 3 must rebind row 0 with the tag shape
        // for type 3.
        waitUntil { res(row(0).tagView) == R.drawable.shape_video_tag_3 }
    }
}
