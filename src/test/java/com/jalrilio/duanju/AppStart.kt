/*
 * Walks the app from the splash screen to the feed in one Robolectric run, printing each screen's
 * visible text and writing a PNG of it. It builds on AppTest for the server and for waitUntil and
 * advance, which step the paused main looper.
 */
package com.jalrilio.duanju

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the server replacement, launches the app as Android would, goes on to the
 * feed, prints what each screen shows and saves screenshots under target/. Not a test: surefire's default includes
 * skip it; run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart : AppTest() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("Splash", splash)
        // Waiting for finish means the splash has already started the next activity.
        waitUntil { splash.isFinishing }
        // Built from the intent the splash started, so Home gets the same extras a real launch
        // would give it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle()
        show("Home", home)
        val tabs = home.findViewById<RecyclerView>(R.id.rv_home_navigation)
        // Clicking the second navigation item opens the screen whose rv_home_list is awaited next.
        tabs.getChildAt(1).performClick()
        waitUntil { home.findViewById<RecyclerView?>(R.id.rv_home_list)?.childCount ?: 0 > 0 }
        show("Feed", home)
    }

    /** Lets background requests and posted work finish for a moment. */
    private fun settle() {
        val end = System.currentTimeMillis() + 1_500
        // About 1.5 s of real time; each round lets 50 ms of looper time pass and sleeps 20 ms for
        // background threads.
        while (System.currentTimeMillis() < end) advance(50).also { Thread.sleep(20) }
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // A hidden or off-screen view ends the walk for its whole subtree.
            if (v.visibility != View.VISIBLE || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== $name: " + texts.joinToString(" | "))
        // Sized from the decor view, which must be laid out, because a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, resolved against the working directory of the run.
        val file = File("target/screenshot-${name.lowercase()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.absolutePath}")
    }
}
