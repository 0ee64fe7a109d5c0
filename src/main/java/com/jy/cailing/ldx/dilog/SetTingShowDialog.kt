/*
 * The text is chosen once in init; any type other than 0 shows the failure text. JvmOverloads lets
 * Java callers omit type to get a success dialog.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * The outcome of a setting: type 0 a success, type 1 a failure for want of permission. The sure
 * button calls the listener, then closes.
 */
class SetTingShowDialog @JvmOverloads constructor(context: Context, type: Int = 0) :
    Dialog(context) {

    interface Linstener {
        fun onClick()
    }

    private var listener: Linstener? = null

    init {
        // Must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_setting_show)
        findViewById<TextView>(R.id.tv_setting_result).text =
            if (type == 0) "设置成功" else "设置失败，请授予权限后重试"
        findViewById<TextView>(R.id.tv_setting_sure).setOnClickListener {
            // The listener runs before dismiss; with none set, the button only closes the dialog.
            listener?.onClick()
            dismiss()
        }
    }

    fun setSureListener(listener: Linstener) {
        this.listener = listener
    }
}
