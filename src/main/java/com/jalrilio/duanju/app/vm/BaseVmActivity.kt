/*
 * Activity base that builds its ViewModel from the subclass's first generic argument. It then runs
 * setup in a fixed order: layout, views, observers, initLayoutData, data.
 */
package com.jalrilio.duanju.app.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalrilio.duanju.app.AppActivity
import java.lang.reflect.ParameterizedType

abstract class BaseVmActivity<VM : ViewModel> : AppActivity() {

    lateinit var mViewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun initActivity() {
        // Works only when the direct superclass is BaseVmActivity<SomeVm>; a class one level
        // further down has a plain superclass, and this cast throws.
        val vmClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        mViewModel = ViewModelProvider(this).get(vmClass)
        initLayout()
        initView()
        createObserver()
        initLayoutData()
        initData()
    }

    open fun createObserver() {}

    open fun initLayoutData() {}
}
