/*
 * The dialog only swaps its title and content by type. Any type other than 0 gets the
 * final-confirmation text, and both variants share the same buttons and listener.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Account unregistration: type 0 is the first warning, type 1 the final confirmation. Agree calls
 * the listener, then closes; cancel just closes.
 */
class DeleteDialog(context: Context, type: Int) : Dialog(context) {

    interface OnClickListen {
        fun onClickAgree()
    }

    private var listen: OnClickListen? = null

    init {
        // Must precede setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete)
        val title = findViewById<TextView>(R.id.tv_delete_title)
        val content = findViewById<TextView>(R.id.tv_delete_content)
        // Only 0 selects the first warning; 1, 2 or any other value shows the second text.
        if (type == 0) {
            title.text = "注销账号"
            content.text = "注销后，您的账号信息及使用记录将被清除且无法恢复，确定要注销账号吗？"
        } else {
            title.text = "再次确认"
            content.text = "账号注销后将无法找回，是否确认注销？"
        }
        findViewById<TextView>(R.id.tv_delete_sure).setOnClickListener {
            // Runs before dismiss; with no listener set, agree just closes the dialog like cancel.
            listen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Replaces any earlier listener, so only the last one set is called.
     */
    fun setSurekListen(listen: OnClickListen) {
        this.listen = listen
    }
}
