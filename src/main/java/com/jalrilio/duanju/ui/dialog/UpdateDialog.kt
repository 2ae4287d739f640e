/*
 * The Builder collects the version, force flag, log, download url and MD5, and its show builds the
 * dialog from them. init fills dialog_screen and wires the buttons. Update runs download on a
 * background thread, which streams the file to cacheDir/update.apk while hashing it, then posts
 * the outcome to the main thread.
 */
package com.jalrilio.duanju.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hjq.http.EasyConfig
import com.jalrilio.duanju.R
import okhttp3.Request
import java.io.File
import java.security.DigestInputStream
import java.security.MessageDigest

/** Offers a new version; Update downloads it to the cache dir and checks its MD5 (nothing is installed). */
class UpdateDialog private constructor(context: Context, private val builder: Builder) :
    Dialog(context, R.style.dialog_center) {

    class Builder(private val context: Context) {
        internal var versionName: String? = null
        internal var forceUpdate = false
        internal var updateLog: String? = null
        /**
         * Public vars with no setter: callers assign them directly before show.
         */
        var downloadUrl: String? = null
        var fileMd5: String? = null

        fun setVersionName(name: String?): Builder = apply { versionName = name }

        fun setForceUpdate(force: Boolean): Builder = apply { forceUpdate = force }

        fun setUpdateLog(log: String?): Builder = apply { updateLog = log }

        /**
         * Each call builds and shows a new dialog.
         */
        fun show() = UpdateDialog(context, this).show()
    }

    private val status: TextView
    private val update: Button

    init {
        setContentView(R.layout.dialog_screen)
        // A forced update offers no way out: no Cancel, no Back, no outside tap.
        setCancelable(!builder.forceUpdate)
        findViewById<TextView>(R.id.tv_dialog_title).text = context.getString(R.string.update_title, builder.versionName ?: "")
        findViewById<TextView>(R.id.tv_dialog_message).text = builder.updateLog
        status = findViewById(R.id.tv_dialog_status)
        findViewById<View>(R.id.btn_dialog_cancel).apply {
            visibility = if (builder.forceUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        update = findViewById(R.id.btn_dialog_ok)
        update.setText(R.string.update_button)
        update.setOnClickListener { download() }
    }

    private fun download() {
        // A null url becomes empty, which OkHttp rejects when the request is built; the catch
        // turns that into a failure.
        val url = builder.downloadUrl.orEmpty()
        // Disabled while downloading, so a second tap cannot start another thread writing the same
        // file.
        update.isEnabled = false
        status.visibility = View.VISIBLE
        status.setText(R.string.update_downloading)
        // A fixed name: each download overwrites the previous file.
        val file = File(context.cacheDir, "update.apk")
        val main = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                val digest = MessageDigest.getInstance("MD5")
                // DigestInputStream hashes the bytes as copyTo reads them, so the MD5 covers
                // exactly what was written. The hex is lower-case, two digits per byte, compared
                // ignoring case, so an upper-case fileMd5 still matches; a null fileMd5 never
                // matches.
                EasyConfig.getInstance().client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.isSuccessful && DigestInputStream(response.body!!.byteStream(), digest).use { input ->
                        file.outputStream().use { input.copyTo(it) }
                        digest.digest().joinToString("") { "%02x".format(it) }.equals(builder.fileMd5, true)
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a response without a body, counts as a failure.
                false
            }
            // A failed or mismatched download is deleted, so update.apk remains only when its MD5
            // matched.
            if (!ok) file.delete()
            main.post {
                status.setText(if (ok) R.string.update_done else R.string.update_failed)
                // The button comes back only after a failure, to allow a retry; after success it
                // stays off.
                update.isEnabled = !ok
            }
        }.start()
    }
}
