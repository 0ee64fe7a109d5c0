/*
 * Adds a view model step on each side of BaseActivity's onCreate, so initView and initData can
 * already use mViewModel.
 */
package com.jy.cailing.ldx.ui.base

import android.os.Bundle

import com.jy.cailing.ldx.vm.base.BaseViewModel

/**
 * The view model is created before the layout and views are set up, and observed once they are.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM?

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        // When initVM returns null, mViewModel stays uninitialised and reading it throws.
        initVM()?.let { mViewModel = it }
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
