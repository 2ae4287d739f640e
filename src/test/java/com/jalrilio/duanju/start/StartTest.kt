/*
 * Covers the start path through SplashActivity against the test backend: request signing and
 * headers, HTTP client setup, network status tracking, launch counting, the cloud URL check,
 * storing push payloads, device token upload, the hand-off to HomeActivity and the offline
 * fallback. launch builds the splash from a launcher intent and returns once the latest dialog
 * hides. push turns "key=value" strings into string extras, so every push field arrives as a
 * String. Preferences and server counters persist across launches within a test, so the second and
 * later launches depend on what earlier ones stored.
 */
package com.jalrilio.duanju.start

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.*
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.hjq.http.EasyConfig
import com.jalrilio.duanju.AppTest
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppApplication
import com.jalrilio.duanju.manager.ActivityManager
import com.jalrilio.duanju.other.FunUtil
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.activity.SplashActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.security.MessageDigest
import java.util.TimeZone

class StartTest : AppTest() {
    private val sp = SPUtils.getInstance()
    /**
     * Number of device token uploads the server has received so far.
     */
    private val updates get() = server.received().count { it == "/api/user/update" }
    /**
     * Parses the stored payload's map text into entries, e.g. "{push_id=7, data_type=1}" gives
     * {"push_id=7", "data_type=1"}; a set, so entry order does not matter.
     */
    private val payload get() = sp.getString("cloud_message").trim('{', '}').split(", ").toSet()
    /**
     * Key and value are split at the first '=', so a value may itself contain '='.
     */
    private fun push(vararg kv: String) = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .apply { kv.forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) } }
    private fun build(i: Intent = push()) = Robolectric.buildActivity(SplashActivity::class.java, i)

    // waits for its requests to answer: the loading dialog hides
    private fun launch(i: Intent = push()) =
        build(i).setup().get().also { waitUntil { !ShadowDialog.getLatestDialog().isShowing } }

    @Test
    fun appStartSignsRequestsAndSetsUp() {
        val s = launch()
        val h = server.lastHeaders()
        // The expected sign is the MD5 of the fixed prefix followed by the device_id and cur_time
        // headers, as upper-case hex with two digits per byte.
        val md5 = MessageDigest.getInstance("MD5")
            .digest(("SIGN_SALT_PLACEHOLDER" + h.getFirst("device_id") + h.getFirst("cur_time")).toByteArray())
        assertEquals(md5.joinToString("") { "%02X".format(it) }, h.getFirst("sign"))
        // The token header is empty because nothing has logged in yet.
        assertEquals(listOf("1", "official", "6", "pt", TimeZone.getDefault().id, ""),
            listOf("app_id", "channel_code", "language_id", "language_code", "timezone_id", "token").map(h::getFirst))
        // The client retries 3 times, 500 ms apart, with a 5000 ms read timeout.
        with(EasyConfig.getInstance()) { assertEquals("3 500 5000", "$retryCount $retryTime ${client.readTimeoutMillis}") }
        assertSame(s, ActivityManager.getInstance().currentActivity)
        assertTrue("CrashHandler" in Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name)
    }

    @Test
    fun networkStatusFromValidatedCellularOrWifi() {
        val cm = shadowOf(getApplication().getSystemService(ConnectivityManager::class.java))
        // single() fails unless the app registered exactly one network callback.
        val cb = cm.networkCallbacks.single()
        // Builds a network with one transport and VALIDATED unless told otherwise, reports it
        // available and then lost, and returns the status the app kept.
        fun status(t: Int, validated: Boolean = true): Int {
            val n = ShadowNetwork.newInstance(t)
            val caps = Builder().addTransportType(t)
            if (validated) caps.addCapability(NET_CAPABILITY_VALIDATED)
            cm.setNetworkCapabilities(n, caps.build())
            cb.onAvailable(n)
            cb.onLost(n)
            return AppApplication.getMobileStatus()
        }
        // Validated cellular, ethernet and unvalidated Wi-Fi give 1; validated Wi-Fi and
        // unvalidated cellular give 0.
        assertEquals(listOf(1, 1, 1, 0, 0), listOf(status(TRANSPORT_CELLULAR), status(TRANSPORT_ETHERNET),
            status(TRANSPORT_WIFI, false), status(TRANSPORT_WIFI), status(TRANSPORT_CELLULAR, false)))
    }

    @Test
    fun splashCountsLaunchesChecksCloudUrl() {
        // A cloud URL that does not parse is cleared on launch, while a valid one is kept.
        sp.put("cloud_url", "not a url", true)
        val s = launch()
        val prefs = getApplication().getSharedPreferences("spUtils", 0)
        val deadline = prefs.getLong("cout_down", 0)
        // The countdown deadline is set one day (86,400,000 ms) after the first launch, checked to
        // within a minute.
        assertEquals(System.currentTimeMillis() + 86_400_000.0, deadline.toDouble(), 60_000.0)
        assertEquals(listOf(1, ""), listOf(sp.getInt("launch_count"), sp.getString("cloud_url")))
        assertTrue(s.findViewById<View>(R.id.iv_splash_debug)!!.isShown)
        sp.put("cloud_url", "http://localhost/c", true)
        // The second launch raises launch_count to 2 and keeps the deadline that is already set.
        launch()
        assertEquals(listOf(2, deadline, "http://localhost/c"),
            listOf(sp.getInt("launch_count"), prefs.getLong("cout_down", 0), sp.getString("cloud_url")))
    }

    @Test
    fun splashKeepsPushAndUploadsNewToken() {
        var ok = false
        // Logs in first so that the token upload carries a user token.
        FunUtil.autoLogin(launch()) { ok = it }
        waitUntil { ok }
        val video = arrayOf("push_id=7", "data_type=1", "vod_id=5", "collection=2", "collection_id=5002")
        launch(push(*video))
        // Every field of the push intent is stored.
        assertEquals(video.toSet(), payload)
        assertEquals(FirebaseMessaging.getInstance().token.result, sp.getString("device_token"))
        // Over three launches with the same device token, the token is uploaded only once.
        launch()
        assertEquals(1, updates)
    }

    @Test
    fun otherPushTypesAndRejectedToken() {
        // With a token the server rejects, the upload is still sent once, but device_token stays
        // empty.
        sp.put("token", "unknown", true)
        val s = launch(push("data_type=2", "goods_id=12"))
        // A push with no push_id stores it as the text "null".
        assertEquals(setOf("push_id=null", "data_type=2", "goods_id=12"), payload)
        assertEquals(listOf(1, ""), listOf(updates, sp.getString("device_token")))
        // googleCloudMessage on a new intent: data_type 9 keeps only push_id and data_type and
        // drops goods_id, and an intent with no data_type leaves the stored payload as it was.
        for (i in listOf(push("data_type=9", "goods_id=12"), push("push_id=8"))) {
            s.intent = i
            s.googleCloudMessage()
            assertEquals(setOf("push_id=null", "data_type=9"), payload)
        }
    }

    @Test
    fun splashGoesOnToHomeWithFiveTabs() {
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue("/api/app/init" in server.received())
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Home shows five navigation tabs.
        waitUntil { home.findViewById<RecyclerView>(R.id.rv_home_navigation)!!.childCount == 5 }
    }

    @Test
    fun fallbackAfter3sOnceDuplicateAndBack() {
        // With the server down the splash moves on by itself after 3 s, even after a back press.
        server.stop()
        val s = build().setup().get()
        s.onBackPressed()
        // Nothing has started at 2.9 s; at 3.0 s the next screen has started.
        advance(2900)
        assertFalse(s.isFinishing)
        advance(100)
        assertNotNull(shadowOf(s).nextStartedActivity)
        // The later request failure is logged under FunUtil but starts no second screen.
        waitUntil { ShadowLog.getLogsForTag("FunUtil").isNotEmpty() }
        assertNull(shadowOf(s).nextStartedActivity)
        // A splash that is not the task root finishes at once and does not count as a launch, so
        // launch_count stays 1.
        assertTrue(build().also { shadowOf(it.get()).setIsTaskRoot(false) }.setup().get().isFinishing)
        assertEquals(1, sp.getInt("launch_count"))
    }
}
