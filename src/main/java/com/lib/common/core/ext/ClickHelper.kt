/*
 * Binds an action to a view's clicks by setting its single click listener, which replaces any
 * earlier one.
 */
package com.lib.common.core.ext

import android.view.View

object ClickHelper {

    /**
     * Runs action on every click of view.
     */
    fun click(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }
}
