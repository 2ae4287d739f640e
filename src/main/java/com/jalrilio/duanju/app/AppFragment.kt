/*
 * Base fragment that inflates its layout in onCreateView and runs initView each time a view is
 * created. initData runs once per view, on the first resume after it. dataLoaded is reset in
 * onCreateView, so a rebuilt view loads its data again. attachActivity holds the host, cast to A,
 * from onAttach until onDetach.
 */
package com.jalrilio.duanju.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

abstract class AppFragment<A : AppActivity> : Fragment() {

    var attachActivity: A? = null
    private var rootView: View? = null
    private var dataLoaded = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachActivity = context as A
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataLoaded = false
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            // The flag is set before initData runs, so only the first resume for each view loads
            // data.
            dataLoaded = true
            initData()
        }
        // Only fragments that opt in style the status bar, and they do it on every resume; 0.2f is
        // the alpha argument ImmersionBar takes with the dark-font flag.
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont(), 0.2f).init()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // findViewById returns null from here until the next onCreateView.
        rootView = null
    }

    override fun onDetach() {
        super.onDetach()
        attachActivity = null
    }

    fun <V : View> findViewById(@IdRes id: Int): V? = rootView?.findViewById(id)

    open fun onClick(view: View) {}

    open fun isStatusBarEnabled(): Boolean = false

    open fun isStatusBarDarkFont(): Boolean = true
}
