/*
 * Exercises the VIP and coin store screens against the test backend. open writes the is_show_tab
 * and order_buy_type preferences, clears the click timestamp, starts the screen from the host and
 * builds whatever it started, returning null when nothing started, as happens when the store tab
 * is hidden. paid reads the goods bean from the next started activity, so each call uses up one
 * started intent. texts flattens the visible TextViews of a view tree into "a|b|" strings for the
 * asserts.
 */
package com.jalrilio.duanju.store

import android.app.Activity
import android.graphics.Paint
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.jalrilio.duanju.*
import com.jalrilio.duanju.http.api.GoodsApi
import com.jalrilio.duanju.other.*
import com.jalrilio.duanju.ui.activity.*
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class StoreTest : AppTest() {
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun <T : Activity> open(c: Class<T>, buy: Int, show: Int, start: (Activity) -> Unit): T? {
        SPUtils.getInstance().run { put("is_show_tab", show, true); put("order_buy_type", buy, true) }
        // Sets the static lastClick to -500 so that the first tap on each screen is not taken for
        // a repeated click.
        ButtonClickUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, -500)
        start(host)
        return host.next(c)
    }
    /**
     * Null when the screen started nothing.
     */
    private fun <T : Activity> Activity.next(c: Class<T>) = shadowOf(this).nextStartedActivity?.let { Robolectric.buildActivity(c, it).setup().get() }
    private fun vip(buy: Int = 1, show: Int = 1) = open(VipActivity::class.java, buy, show) { VipActivity.start(it, "", 0) }
    private fun store(id: String = "", buy: Int = 1, show: Int = 1) = open(GoodsActivity::class.java, buy, show) { GoodsActivity.start(it, id) }

    /**
     * Goods id handed to the pay screen, or null when nothing was started or the intent has no
     * bean.
     */
    private fun paid(a: Activity) = (shadowOf(a).nextStartedActivity?.getSerializableExtra("goods") as GoodsApi.Bean?)?.id
    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun Activity.texts(id: Int) = v(id).texts()
    /**
     * Waits for exactly three laid-out rows, the size of every list used here.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).also { waitUntil { it.childCount == 3 } }
    private fun RecyclerView.picked() = (0 until childCount).filter { getChildAt(it).isSelected }
    /**
     * Selected rows of the coin list, then of the VIP list, e.g. "[1][]" means coin row 1 is
     * selected and no VIP row.
     */
    private fun Activity.picked() = "${rows(R.id.recycler_view).picked()}${rows(R.id.recycler_vip).picked()}"
    // Visible texts of a view tree, "|" after each.
    private fun View.texts(): String = if (visibility != View.VISIBLE) "" else if (this is TextView) "$text|"
        else if (this is ViewGroup) (0 until childCount).joinToString("") { getChildAt(it).texts() } else ""

    @Test
    fun vipScreen() {
        SPUtils.getInstance().put("account", "a@b", true)
        // A validity value of 129_600 shows as "Valid until: 1970-01-02" below.
        val vip = open(VipActivity::class.java, 1, 1) { VipActivity.startWithValidate(it, "Ana", 1, 129_600) }!!
        val rv = vip.rows(R.id.recycler_view)
        waitUntil { vip.texts(R.id.tv_intro).isNotEmpty() }
        // The second card starts right of the left edge, so the cards run horizontally.
        assertTrue(rv.getChildAt(1).left > 0)
        assertEquals(listOf(0), rv.picked())
        // The first card shows its badge, name, price and the original price, which is struck
        // through.
        assertEquals("Popular|Weekly VIP|R$ 19.90|R$29.9|", rv.getChildAt(0).texts())
        assertEquals("Yearly VIP|R$ 299.90|", rv.getChildAt(2).texts())
        assertTrue(rv.getChildAt(0).findViewById<TextView>(R.id.tv_original_price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG > 0)
        assertEquals("Ana|a@b|Valid until: 1970-01-02|", vip.texts(R.id.tv_nickname) + vip.texts(R.id.tv_accout) + vip.texts(R.id.sb_validate))
        assertTrue(vip.v(R.id.iv_viptag).isShown)
        // With buy type 1, charge pays for the preselected weekly plan, goods 21.
        vip.v(R.id.apb_charge).performClick()
        assertEquals(21, paid(vip))
    }

    @Test
    fun vipScreenRules() {
        // With show 0 the VIP screen starts nothing.
        assertNull(vip(show = 0))
        // With buy 0 a row tap pays at once, the VIP tag is invisible, and the account and charge
        // button are hidden.
        val vip = vip(buy = 0)!!
        vip.rows(R.id.recycler_view).getChildAt(1).performClick()
        assertEquals(22, paid(vip))
        assertEquals(View.INVISIBLE, vip.v(R.id.iv_viptag).visibility)
        assertEquals("", vip.texts(R.id.tv_accout) + vip.texts(R.id.apb_charge))
        // With the server stopped, opening the screen ends in the network error toast.
        server.stop()
        vip()
        waitUntil { ShadowToast.getTextOfLatestToast() == host.getString(R.string.http_network_error) }
    }

    @Test
    fun coinStore() {
        val g = store()!!
        waitUntil { g.texts(R.id.tv_intro).isNotEmpty() }
        // The coin store preselects coin row 1.
        assertEquals("[1][]", g.picked())
        val coins = g.rows(R.id.recycler_view)
        assertEquals("100|$ 0.99|+20%|300|+60|$ 2.99|", coins.getChildAt(0).texts() + coins.getChildAt(1).texts())
        // With buy type 1 a VIP row tap only selects it and starts nothing.
        g.rows(R.id.recycler_vip).getChildAt(2).performClick()
        assertNull(paid(g))
        // Two quick charge taps start the pay screen once: the first paid returns 23, the next
        // finds nothing.
        repeat(2) { g.v(R.id.apb_charge).performClick() }
        assertEquals(23, paid(g))
        assertNull(paid(g))
    }

    @Test
    fun coinStoreRules() {
        assertNull(store(show = 0))
        // A goods id preselects its row: "13" selects coin row 2 and "22" selects VIP row 1, and
        // charge then pays that id.
        for ((id, picked) in listOf("13" to "[2][]", "22" to "[][1]")) {
            val g = store(id)!!
            assertEquals(picked, g.picked())
            g.v(R.id.apb_charge).performClick()
            assertEquals(id.toInt(), paid(g))
        }
        // With buy 0 each row tap pays at once, and the selection follows the last tap.
        val g = store(buy = 0)!!
        g.rows(R.id.recycler_view).getChildAt(0).performClick()
        assertEquals(11, paid(g))
        g.rows(R.id.recycler_vip).getChildAt(2).performClick()
        assertEquals(23, paid(g))
        assertEquals("[][2]", g.picked())
    }

    @Test
    fun pay() {
        val events = mutableListOf<Any>()
        val sub = object { @Subscribe fun on(e: Any) { events += e } }
        val vip = vip()!!
        var login = false
        FunUtil.autoLogin(vip) { login = it }
        waitUntil { login }
        // Registered only after login, so only events from the payment are recorded.
        EventBus.getDefault().register(sub)
        vip.rows(R.id.recycler_view)
        vip.v(R.id.apb_charge).performClick()
        val pay = vip.next(PayActivity::class.java)!!
        // Checking an order that is not yet paid shows the unpaid toast and posts nothing.
        waitUntil { ShadowToast.getTextOfLatestToast() == pay.getString(R.string.pay_unpaid) }
        assertEquals("[]", "$events")
        // Once the server marks the order paid, the check finishes the pay screen.
        server.markOrderPaid(server.lastOrderId())
        pay.v(R.id.btn_pay_check).performClick()
        waitUntil { pay.isFinishing }
        EventBus.getDefault().unregister(sub)
        assertEquals(listOf(PaySuccessEvent::class, RefreshUserEvent::class), events.map { it::class })
        // The refresh extends VIP validity to seven days from today.
        waitUntil { vip.texts(R.id.sb_validate).endsWith("${LocalDate.now().plusDays(7)}|") }
    }
}
