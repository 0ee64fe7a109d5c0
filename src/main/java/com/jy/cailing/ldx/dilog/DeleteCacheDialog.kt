/*
 * The content is built in init, so the views exist at once and the listener can be set at any time
 * before the user taps.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Asks before clearing the cache: confirm calls the listener, then closes; cancel just closes.
 */
class DeleteCacheDialog(context: Context) : Dialog(context) {

    interface Linsten {
        fun onClick()
    }

    /**
     * Optional; without a listener, confirm only closes the dialog.
     */
    private var listen: Linsten? = null

    init {
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_cache)
        findViewById<TextView>(R.id.tv_cache_sure).setOnClickListener {
            // The listener runs before dismiss, so it executes while the dialog is still showing.
            listen?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cache_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setSuListen(listen: Linsten) {
        this.listen = listen
    }
}
