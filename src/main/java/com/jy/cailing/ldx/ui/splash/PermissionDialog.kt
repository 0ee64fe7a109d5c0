/*
 * A title-less dialog pinned to the top of the screen, full width and as tall as its content. It
 * only prepares its window and leaves showing and dismissing to the caller.
 */
package com.jy.cailing.ldx.ui.splash

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.jy.cailing.ldx.R

/**
 * Explains, while the system asks, why the storage permission is requested.
 */
class PermissionDialog(context: Context, type: String) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_permission)
        window?.setGravity(Gravity.TOP)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
