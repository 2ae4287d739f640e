/*
 * Gives each test an in-process server, started before it and stopped after it, and tracks every
 * activity created meanwhile so each can be destroyed at the end. waitUntil and advance drive
 * Robolectric's paused main looper, which background HTTP callbacks need in order to reach the
 * app.
 */
package com.jalrilio.duanju

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.os.Bundle
import android.os.Looper
import backend.BackendServer
import com.jalrilio.duanju.other.ButtonClickUtils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the app's tests: the server replacement runs in-process, fresh from its seed for each test. Activities a
 * test leaves alive are destroyed after it, as Android would, so their requests and subscriptions end with the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    /** The server's URL, from the app's own setting. */
    val apiHost: String get() = RuntimeEnvironment.getApplication().getString(R.string.api_host)
    /**
     * Filled and emptied by tracker from the application's lifecycle callbacks.
     */
    private val alive = ArrayList<Activity>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) { alive.add(a) }
        override fun onActivityDestroyed(a: Activity) { alive.remove(a) }
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
    }

    @Before
    fun startServer() {
        // Every test uses the same fixed port, so stopServer must run before the next test starts
        // a server.
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        // the click guard's last time outlives a test, while each test's clock starts again
        ButtonClickUtils::class.java.getDeclaredField("lastClick").run { isAccessible = true; setLong(null, -500) }
    }

    @After
    fun stopServer() {
        // Newest first, as a back stack unwinds; runCatching keeps one failing destroy from
        // stopping the rest.
        for (a in alive.reversed()) runCatching { Instrumentation().callActivityOnDestroy(a) }
        // Runs the work the destroys posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /** Runs the paused main looper in step with real time until [done] holds: background HTTP work answers through it. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Looper time passes before each check, so callbacks already posted can make done
            // true.
            advance(10)
            if (done()) return
            // An AssertionError fails the calling test, after 10 s by default.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // Real time for background threads to answer between looper steps.
            Thread.sleep(10)
        }
    }

    /** Lets [ms] of main-looper time pass (delayed posts run). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
