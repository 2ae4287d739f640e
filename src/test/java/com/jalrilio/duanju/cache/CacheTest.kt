/*
 * Tests the video caching layers against the in-process server and three raw socket servers, each
 * of which misbehaves in one way: one is too slow, one fails a middle range and one cuts the
 * connection. The tests cover the feed's preloading, the preload manager's status map, the player
 * pool, the proxy cache task, and VideoCache's precaching, stats and removal. Every test waits
 * through waitUntil, since the downloads run on background threads.
 */
package com.jalrilio.duanju.cache

import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.duanju.*
import com.jalrilio.duanju.other.MyVideoPreloadManager
import com.jalrilio.duanju.ui.activity.HomeActivity
import com.jalrilio.duanju.ui.home.cache.cache2.*
import com.jalrilio.duanju.ui.home.cache.cache3.*
import com.jalrilio.duanju.ui.home.cache.videocache.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import java.io.File
import java.net.*
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class CacheTest : AppTest() {
    private val app get() = getApplication()
    private val status get() = MyVideoPreloadManager.getCacheStatus()
    /**
     * Video URLs on the test server; for example, video(70, 6) is episode 6 of series 70.
     */
    private fun video(vod: Int, ep: Int) = "$apiHost/series/id_$vod/translated/pt/$ep.mp4"
    private fun log() = CopyOnWriteArrayList<String>()
    // Answers any request with 2 MB, 10 KB a second, no Range support.
    private fun slow() = ServerSocket(0).also { ss -> thread(isDaemon = true) { while (true) ss.accept().let { s -> thread(isDaemon = true) {
        runCatching { s.getOutputStream().run {
            write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 2000000\r\n\r\n".toByteArray())
            // 2000 chunks of 1000 bytes, 100 ms apart, so reaching 1 MiB would take about 105 s,
            // far beyond any wait here.
            repeat(2000) { write(ByteArray(1000)); flush(); Thread.sleep(100) } } } } } } }.let { "http://localhost:${it.localPort}/s.mp4" }
    // Answers HEAD with 2 MB and ranges, but the second range with an error.
    private fun gap() = ServerSocket(0).also { ss -> thread(isDaemon = true) { while (true) ss.accept().use { s ->
        val range = s.getInputStream().bufferedReader().let { r -> generateSequence { r.readLine()?.ifEmpty { null } }.toList() }
            .firstOrNull { it.startsWith("Range") }?.substringAfter('=')?.split('-')?.map(String::toInt)
        // Chooses the answer by the first byte of the Range header; a request with no Range, such
        // as a HEAD, gets the full length.
        s.getOutputStream().write(when (range?.get(0)) {
            null -> "HTTP/1.1 200 OK\r\nConnection: close\r\nAccept-Ranges: bytes\r\nContent-Length: 2000000\r\n\r\n"
            // A range starting at 262144, the second 256 KiB block, is refused.
            262144 -> "HTTP/1.1 500 Error\r\nConnection: close\r\nContent-Length: 0\r\n\r\n"
            else -> "HTTP/1.1 206 Partial\r\nConnection: close\r\nContent-Length: 262144\r\n\r\n" + "x".repeat(262144)
        }.toByteArray()) } } }.let { "http://localhost:${it.localPort}/g.mp4" }
    // Sends 100 KB of a 2 MB answer, then resets the connection.
    private fun cut() = ServerSocket(0).also { ss -> thread(isDaemon = true) { while (true) ss.accept().let { s ->
        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2000000\r\n\r\n".toByteArray() + ByteArray(100_000))
        // The pause lets the 100 KB arrive; linger 0 makes close send a reset instead of an
        // orderly end.
        Thread.sleep(300); s.setSoLinger(true, 0); s.close() } } }.let { "http://localhost:${it.localPort}/c.mp4" }

    @Test
    fun feedPreloadsFirstMiBOfNextVideos() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<RecyclerView>(R.id.rv_home_navigation)
        waitUntil { tabs.childCount == 5 }
        tabs.getChildAt(1).performClick()
        // The first episodes the feed is expected to preload.
        val next = listOf(2, 3, 4, 70, 82).map { video(it, 1) }
        waitUntil { next.all { status[it] == "ok" } }
        // Exactly 1048576 bytes each: the preload stops at the cap.
        next.forEach { assertEquals(1L shl 20, VideoCacheManager.getCachedLength(app, it)) }
    }

    @Test
    fun preloadStatusErrorsTimeoutAndClear() {
        val a = video(70, 6) + "?preload"; val missing = video(70, 999); val s = slow()
        // A list with spaces and an empty entry, capped at 1000 bytes; the check below for an
        // empty key shows that blanks are dropped.
        MyVideoPreloadManager.getInstance(app).startPreload(" $a , ,$missing", 1000)
        MyVideoPreloadManager.getInstance(app).startPreload(s, 1 shl 20)
        assertEquals("loading", status[s])
        waitUntil { status[a] == "ok" && status[missing] != "loading" }
        // A 404 is stored as its message, not as ok.
        assertEquals("Response code 404 for $missing", status[missing])
        assertFalse("" in status)
        // The cache holds exactly the 1000 byte cap.
        assertEquals(1000L, VideoCacheManager.getCachedLength(app, a))
        // The slow server cannot finish, so its status must switch to the timeout text within 12
        // s.
        waitUntil(12_000) { status[s] == "超时" }
        VideoCacheManager.clearCache(app)
        assertFalse(VideoCacheManager.getCachedLength(app, a) > 0)
    }

    @Test
    fun playerPoolKeepsFourIdle() {
        fun take(r: IntRange) = r.map { VideoPlayerManager.acquirePlayer(app, "u$it") }
        val first = take(1..5)
        // A url that already holds a player gets that same player back.
        assertSame(first[0], VideoPlayerManager.acquirePlayer(app, "u1"))
        (1..5).forEach { VideoPlayerManager.releasePlayer("u$it") }
        val again = take(6..10)
        // After all five are released, only four are kept idle, and they are handed out again
        // first and in order; the fifth is gone.
        assertEquals(first.take(4), again.take(4))
        assertFalse(first[4] in again)
        (6..10).forEach { VideoPlayerManager.releasePlayer("u$it") }
    }

    @Test
    fun videoCacheTaskPrefillsProxyCache() {
        val dir = File(app.cacheDir, "proxy")
        // Runs one task to its end and returns what its callbacks logged.
        fun run(url: String, cancel: Boolean = false) = log().also { log ->
            val t = VideoCacheTask(url, dir, object : CacheCallback {
                override fun onProgress(url: String, downloaded: Int, total: Int) { log += "$downloaded/$total" }
                override fun onSuccess(url: String, size: Int) { log += "ok $size" }
                override fun onFailed(url: String, msg: String) { log += "fail $msg" }
            })
            t.precacheAsync()
            // Cancels after the first callback arrives.
            if (cancel) waitUntil { log.isNotEmpty() }.also { t.cancel() }
            // Progress lines start with a digit, while ok and fail lines start with a letter above
            // '9', so this waits for the end.
            waitUntil { log.any { it[0] > '9' } }
        }
        val a = video(1, 1)
        // A full MiB ends with ok alone, without any progress lines.
        assertEquals(listOf("ok 1048576"), run(a))
        val name = "$dir/" + CustomFileNameGenerator().generate(a)
        // The .download file holds the first MiB byte for byte.
        assertArrayEquals(URL(a).openStream().readNBytes(1 shl 20), File("$name.download").readBytes())
        // The .info file records the url, the length, and that the file is incomplete.
        assertEquals("url=$a\nlength=1048576\ncompleted=false\n", File("$name.info").readText())
        val png = "$apiHost/series/id_1/cover.png"
        val n = URL(png).readBytes().size
        // A file shorter than the cap reports n of 1048576 and then ok with its real size n.
        assertEquals(listOf("$n/1048576", "ok $n"), run(png).takeLast(2))
        // The slow server is cancelled mid-download and ends in fail with the cancellation text.
        assertEquals("fail 任务已取消", run(slow(), true).last())
        assertEquals("fail ${video(1, 999)}", run(video(1, 999)).last())
        assertEquals("ok 262144", run(gap()).last()) // only the ranges before the missing one
    }

    @Test
    fun videoCachePrecachesFirstMiBWithStats() {
        val c = VideoCache.getInstance(app)
        // max is the cache capacity the stats are expected to report, 100 MiB.
        val a = video(2, 1); val missing = video(2, 999); val mib = 1L shl 20; val max = 100 * mib
        val log = log()
        val cb = object : BatchPrecacheCallback {
            override fun onStart(total: Int) { log += "start $total" }
            override fun onProgress(completed: Int, total: Int) { log += "$completed/$total" }
            override fun onAllComplete() { log += "all" }
            override fun onUrlProgress(url: String, progress: Int) { if (progress == 100) log += "100 $url" }
            override fun onUrlComplete(url: String) { log += "ok $url" }
            override fun onUrlError(url: String, error: Exception) { log += "err ${error.message}" }
        }
        c.precacheVideos(emptyList(), cb)
        assertEquals(listOf("start 0"), log)
        c.precacheVideos(listOf(a, missing), cb)
        waitUntil { "all" in log }
        // Compared as a set because the two downloads can finish in either order; the size check
        // then rules out repeats.
        assertEquals(setOf("start 0", "start 2", "100 $a", "ok $a", "err Response code 404 for $missing", "1/2", "2/2", "all"), log.toSet())
        assertEquals(8, log.size)
        // The first MiB counts as fully cached: the ratio is 1 for a and 0 for the missing one.
        assertEquals(listOf(true, 1f, false, 0f), listOf(c.isCached(a), c.getCachedRatio(a), c.isCached(missing), c.getCachedRatio(missing)))
        val info = c.getCacheInfo(a)!!
        assertEquals(listOf(a, a, mib, mib, 1f, true), listOf(info.url, info.cacheKey, info.cachedBytes, info.totalBytes, info.getProgress(), info.isComplete()))
        assertEquals(listOf(info), c.getAllCacheInfo())
        val stats = CacheStats(max, mib, max - mib, 1, 0.85f)
        assertEquals(stats, c.getCacheStats())
        // With no age given, nothing expires; age 0 removes the one entry.
        assertEquals(0, c.removeExpired())
        assertEquals(1, c.removeExpired(0))
        assertEquals(listOf(false, 0L, 0), listOf(c.isCached(a), c.getCacheStats().usedCacheSize, c.getAllCacheInfo().size))
        c.precache(a)
        waitUntil { c.getCacheInfo(a) != null }
        // clearAll empties the info list while isCached(a) still holds; removeCache is what makes
        // it false.
        assertTrue(c.clearAll() && c.getAllCacheInfo().isEmpty() && c.isCached(a))
        assertTrue(c.removeCache(a) && !c.isCached(a))
        val cut = cut() // the bytes read before the failure are kept
        c.precacheVideos(listOf(cut), cb)
        waitUntil { log.count { it == "all" } == 2 }
        // The 100000 bytes read before the reset stay, giving a ratio of 100000/1048576, about
        // 0.095.
        assertEquals(100_000f / mib, c.getCachedRatio(cut), 0f)
    }
}
