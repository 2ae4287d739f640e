/*
 * Fragment base that gets a ViewModel scoped to itself from getViewModelClass, before the parent's
 * onViewCreated runs initView. createObserver runs once for the fragment's life, not once per
 * view.
 */
package com.jalrilio.duanju.app.vm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalrilio.duanju.app.AppActivity
import com.jalrilio.duanju.app.AppFragment

abstract class BaseVmFragment<A : AppActivity, VM : ViewModel> : AppFragment<A>() {

    private var viewModel: VM? = null
    private var observed = false

    abstract fun getViewModelClass(): Class<VM>

    abstract fun createObserver()

    /**
     * Throws until the first onViewCreated has set the ViewModel.
     */
    fun getMViewModel(): VM = viewModel!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created before super.onViewCreated so that initView can already call getMViewModel.
        if (viewModel == null) viewModel = ViewModelProvider(this).get(getViewModelClass())
        super.onViewCreated(view, savedInstanceState)
        if (!observed) {
            observed = true
            createObserver()
        }
    }
}
