/*
 * Splits fragment setup into three hooks. Because initView and initData run in onViewCreated, they
 * run again whenever the view is recreated, such as when the fragment returns from the back stack.
 */
package com.jy.cailing.ldx.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Inflates setLayoutResId, then calls initView and initData once the view exists, so both may use
 * requireView().
 */
abstract class BaseFragment : Fragment() {

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to container here, since the fragment manager adds the returned view
        // itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
