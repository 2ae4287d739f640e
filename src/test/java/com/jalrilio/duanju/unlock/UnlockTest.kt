package com.jalrilio.duanju.unlock

import android.app.Activity
import android.content.Intent
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.jalrilio.duanju.*
import com.jalrilio.duanju.http.api.GoodsApi
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.activity.*
import com.jalrilio.duanju.ui.fragment.MineFragment
import com.jalrilio.duanju.ui.home.adapter.SinglePlayerDetailAdapter.VideoViewHolder
import com.jalrilio.duanju.ui.home.detail.*
import com.jalrilio.duanju.ui.home.dialog.HomeVodGoldBuyDialog
import com.jalrilio.duanju.ui.home.event.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

class UnlockTest : AppTest() {
    // A getter, so each read goes to the current SPUtils instance.
    private val sp get() = SPUtils.getInstance()
    private lateinit var c: ActivityController<HomeVodDetailActivity>
    private val a get() = c.get()
    // Holder of the first laid-out child, the episode page on screen.
    private val h get() = a.findViewById<RecyclerView>(R.id.rv_home_list)!!.getChildAt(0).tag as VideoViewHolder
    // Lock flags in episode order, e.g. "00011111" means the first three episodes are unlocked.
    private val locks get() = a.getVodCollectionList().joinToString("") { "${it.is_locked}" }
    private val unlocks get() = server.received().count { it == "/api/vod/unlock" }
    // True only when the page's player exists and is set to play.
    private val playing get() = (h.flPlayer.getChildAt(0) as VideoPlayerDetailView).player?.playWhenReady == true
    // Unlock toast prefix; the episode numbers follow it, e.g. "4" or "4-5".
    private val unlocked get() = a.getString(R.string.text_home_history_unlock_text)

    // Destroys any earlier screen so only one is alive, waits for the episode list and playback,
    // then moves to page index page.
    private fun open(vod: Int = 1, page: Int = 3) {
        if (::c.isInitialized) c.destroy()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        HomeVodDetailActivity.start(host, vod)
        c = Robolectric.buildActivity(HomeVodDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        waitUntil { a.getVodCollectionList().isNotEmpty() && playing }
        go(page)
    }
    private fun go(p: Int) {
        // Page indexes start at 0, so index 3 is episode 4; the 100 ms advance lets the switch
        // take effect.
        EventBus.getDefault().post(VodSelectorPlayEvent(p))
        advance(100)
    }
    private fun tap(v: View) {
        // The 600 ms advance before each tap keeps taps from being taken for repeated clicks.
        advance(600)
        v.performClick()
    }
    private fun toast(s: String) = waitUntil { ShadowToast.getTextOfLatestToast() == s }
    // a new user has no coins: 100 bought in the app's pay screen, paid on the server
    private fun buy() = Robolectric.buildActivity(PayActivity::class.java,
        Intent(a, PayActivity::class.java).putExtra("goods", GoodsApi.Bean(11))).setup().get().also {
        // The first check comes before the order is paid, so it shows the unpaid toast.
        toast(it.getString(R.string.pay_unpaid))
        server.markOrderPaid(server.lastOrderId())
        it.findViewById<View>(R.id.btn_pay_check)!!.performClick()
        waitUntil { it.isFinishing }
    }

    @After
    fun close() {
        // Destroys the screen the last open built.
        c.destroy()
    }

    @Test
    fun lockedEpisodeShowsLockOrAutoUnlocksInOrder() {
        // Index 4 (episode 5) is locked and does not play.
        open(page = 4)
        assertTrue(h.flLock.isShown && !playing)
        // Tapping the price on episode 5 is refused with this toast.
        tap(h.tvGoldPrice)
        toast(a.getString(R.string.text_home_detail_set_num_is_can_lock))
        buy()
        tap(h.ivMore)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sw_auto_unlock).performClick()
        // With coins bought and auto unlock switched on, moving to episode 4 unlocks it and plays.
        go(3)
        toast(unlocked + "4")
        assertTrue(playing)
        // With auto_play off, moving to locked episode 5 leaves it locked, so only one unlock
        // request is made.
        sp.put("auto_play", false, true)
        go(4)
        assertTrue(h.flLock.isShown && !playing)
        assertEquals(1, unlocks)
    }

    @Test
    fun vipOrCoinPurchaseUnlocksTheRestLocally() {
        open()
        // PaySuccessEvent(2) unlocks all eight episodes locally and playback starts.
        EventBus.getDefault().post(PaySuccessEvent(2))
        assertEquals("00000000", locks)
        assertTrue(playing)
        open(2, 2)
        // For a VIP user, tapping the price and moving to index 5 unlocks all six episodes without
        // any unlock request.
        sp.put("user_info", """{"vip_status":1}""", true)
        tap(h.tvGoldPrice)
        go(5)
        assertEquals("000000", locks)
        assertTrue(playing)
        assertEquals(0, unlocks)
    }

    @Test
    fun coinUnlockChargesShortCoinsBuyAndPay() {
        // Opens the mine tab so the coin balance can be read later.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(getApplication(), HomeActivity::class.java)
            .putExtra("fragmentClass", MineFragment::class.java)).setup().get()
        val coins = { home.findViewById<TextView>(R.id.tv_mine_coin).text.toString() }
        fun task(row: Int) = home.findViewById<ViewGroup>(R.id.rv_task_list).getChildAt(row)?.findViewById<TextView>(R.id.tv_row_sub)?.text
        waitUntil { coins().isNotEmpty() }
        open()
        tap(h.tvGoldPrice)
        // Without coins, the price tap opens the coin purchase dialog over the lock.
        waitUntil { ShadowDialog.getLatestDialog() is HomeVodGoldBuyDialog }
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing && h.flLock.isShown)
        d.findViewById<View>(R.id.tv_gold_buy)!!.performClick()
        assertEquals(GoodsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // With the store tab hidden, the price tap shows the no-coin toast instead.
        sp.put("is_show_tab", 0, true)
        tap(h.tvGoldPrice)
        toast(a.getString(R.string.text_home_detail_no_gold_coin))
        // Buying while the screen is stopped; on resume the pending unlock of episode 4 runs and
        // the dialog closes.
        c.pause().stop()
        buy()
        c.start().resume()
        toast(unlocked + "4")
        assertFalse(d.isShowing)
        go(4)
        tap(h.tvGoldPrice)
        toast(unlocked + "5")
        // Episodes 4 and 5 are unlocked: 100 coins minus 30 for each unlock leaves 40.
        assertEquals("00000111", locks)
        // Coins fall from 100 to 40, i.e. 30 for each of the two unlocks.
        waitUntil { coins() == "Coins: 40 · Bonus: 0" }
        home.findViewById<ViewGroup>(R.id.rv_home_navigation).getChildAt(2).performClick()
        waitUntil { task(1) != null }
        // Both tasks are done: the watch task and the unlock task.
        assertEquals("+20 coins · Done +30 coins · Done", "${task(0)} ${task(1)}")
    }

    @Test
    fun adUnlockFetchesConfigFailsToServerAndStopsAtCap() {
        open()
        // With no stored ad config, the first ad tap only fetches it and unlocks nothing.
        MineSpUtils.setAdConfig(null)
        tap(h.tvWatchAd)
        waitUntil { MineSpUtils.getAdConfig() != null }
        assertEquals(0, unlocks)
        // The second ad tap unlocks episodes 4 and 5 together and raises today's ad count to 1.
        tap(h.tvWatchAd)
        toast(unlocked + "4-5")
        assertEquals("00000111 1", "$locks ${AppUtils.todayAdCount}")
        go(5)
        assertTrue(h.tvWatchAd.isShown)
        // The end event hides the ad button; a later tap sends no further unlock request.
        EventBus.getDefault().post(HomeVodDetailAdDownEndEvent())
        assertFalse(h.tvWatchAd.isShown)
        tap(h.tvWatchAd)
        advance(500)
        assertEquals(1, unlocks)
    }

    @Test
    fun failedUnlockReloadsLockState() {
        open()
        a.getVodCollectionList()[0].is_locked = 1 // stale: the reload corrects it
        // An expired token makes the unlock fail, which reloads the detail.
        sp.put("token", "expired", true)
        tap(h.tvGoldPrice)
        waitUntil { locks == "00011111" }
        assertEquals("/api/vod/detail", server.received().last())
        assertTrue(h.flLock.isShown)
        // After the reload the lock is still shown, with no loading spinner and no playback.
        assertFalse(a.findViewById<View>(R.id.loadingProgress)!!.isShown || playing)
    }
}
