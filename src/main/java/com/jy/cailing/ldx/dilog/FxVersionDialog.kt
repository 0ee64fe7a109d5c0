/*
 * All text is set in init from the constructor arguments. For example, version 2.1 shows as 发现新版本
 * V2.1, and a null version prints as null. A null desc leaves the notes empty.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * A newer version: shows its number and notes; update opens the download URL. With mustUpdate "1"
 * there is no close button and the dialog can't be cancelled.
 */
class FxVersionDialog(
    context: Context,
    version: String?,
    desc: String?,
    url: String?,
    mustUpdate: String?
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_fx_version)
        // Only the exact string "1" forces the update; null or any other value lets the user close
        // the dialog.
        val force = mustUpdate == "1"
        findViewById<TextView>(R.id.tv_version_name).text = "发现新版本 V$version"
        findViewById<TextView>(R.id.tv_version_desc).text = desc
        findViewById<TextView>(R.id.tv_version_update).setOnClickListener {
            // A null url is parsed from an empty string.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")))
            // In forced mode the dialog stays open after the tap, so it is still showing when the
            // user returns to the app.
            if (!force) {
                dismiss()
            }
        }
        val close = findViewById<TextView>(R.id.tv_version_close)
        close.setOnClickListener {
            dismiss()
        }
        if (force) {
            close.visibility = View.GONE
            // Not cancelable, so neither the back key nor a tap outside closes it.
            setCancelable(false)
        }
    }
}
