/*
 * Base screen for the app's activities: onCreate sets the layout and status bar, then runs
 * initView and then initData. It also listens to its own HTTP requests. Each request start shows
 * one shared loading dialog, and each end hides it. A counter keeps the dialog up while any
 * request is still open. Work posted through post or postDelayed runs on a main-thread handler,
 * and onDestroy clears that handler along with the dialog.
 */
package com.jalrilio.duanju.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.hjq.toast.ToastUtils
import java.io.Serializable

abstract class AppActivity : AppCompatActivity(), OnHttpListener<Any>, View.OnClickListener {

    private val handler = Handler(Looper.getMainLooper())
    private var loadingDialog: Dialog? = null
    // Open requests that asked for the loading dialog; it shows while this is above 0.
    private var dialogCount = 0

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    /**
     * All setup goes through initActivity, so a subclass can reorder the steps by overriding that
     * one method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity()
    }

    open fun initActivity() {
        initLayout()
        initView()
        initData()
    }

    /**
     * Runs before initView, so the views exist by then; createStatusBarConfig is the hook
     * subclasses override to style the status bar.
     */
    protected open fun initLayout() {
        setContentView(getLayoutId())
        createStatusBarConfig().init()
    }

    open fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this)
    }

    /**
     * A finishing or destroyed activity is skipped without counting, so no dialog is attached to a
     * dead window; the dialog itself is built once and reused.
     */
    fun showDialog() {
        if (isFinishing || isDestroyed) return
        dialogCount++
        val dialog = loadingDialog ?: Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }.also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideDialog() {
        // The count never drops below 0, so an end without a matching start is harmless; two
        // starts then two ends dismiss the dialog only on the second end.
        if (dialogCount > 0) dialogCount--
        if (dialogCount == 0 && loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    fun post(r: Runnable): Boolean = handler.post(r)

    fun postDelayed(r: Runnable, delayMillis: Long): Boolean = handler.postDelayed(r, delayMillis)

    fun removeCallbacks(r: Runnable) = handler.removeCallbacks(r)

    /**
     * Ids missing from the layout are skipped, because findViewById returns null for them.
     */
    fun setOnClickListener(@IdRes vararg ids: Int) {
        for (id in ids) findViewById<View>(id)?.setOnClickListener(this)
    }

    override fun onClick(view: View) {}

    fun toast(text: CharSequence?) {
        ToastUtils.show(text)
    }

    fun toast(@StringRes id: Int) {
        toast(getString(id))
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <S : Serializable> getSerializable(name: String): S? {
        // Returns null when there are no extras or no such key; the cast is unchecked, so a wrong
        // S fails only where the value is used.
        return intent.extras?.getSerializable(name) as S?
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent and getSerializable read the newest extras when this
        // activity is reused.
        setIntent(intent)
    }

    override fun onHttpStart(api: IRequestApi) {
        showDialog()
    }

    override fun onHttpEnd(api: IRequestApi) {
        hideDialog()
    }

    override fun onHttpFail(e: Throwable) {
        // Shows the failure's message as a toast; a null message is passed on as null.
        toast(e.message)
    }

    override fun onHttpSuccess(result: Any?) {}

    override fun onDestroy() {
        // Drops pending posted work and resets the counter, so a request ending after this cannot
        // reopen or touch the dialog.
        handler.removeCallbacksAndMessages(null)
        dialogCount = 0
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }
}
