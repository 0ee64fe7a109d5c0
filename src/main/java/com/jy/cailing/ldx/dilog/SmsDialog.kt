/*
 * Unlike the other dialogs, it builds its view in onCreate, so the list exists only once the
 * dialog is first shown. Each reply becomes a TextView row, and tapping a row sends that text to
 * phone and closes the dialog.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.SmsManager
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.jy.cailing.ldx.R

/**
 * Offers a few short replies; the one tapped is sent to [phone] by SMS.
 */
class SmsDialog(context: Context, private val phone: String?) : Dialog(context) {

    /**
     * Rows appear in this order.
     */
    private val replies = listOf(
        "现在不方便接听，稍后回电。",
        "正在开会，稍后联系你。",
        "正在开车，稍后回电。",
        "有什么事请发短信给我。"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_sms)
        // The !! throws when the dialog is shown if the layout has no sms_list.
        val list = findViewById<LinearLayout>(R.id.sms_list)!!
        for (reply in replies) {
            val item = TextView(context)
            item.text = reply
            item.textSize = 15f
            item.setTextColor(0xFF333333.toInt())
            // Converts 14dp to pixels; at a density of 3.0 that is 42 px on each side.
            val padding = (14 * context.resources.displayMetrics.density).toInt()
            item.setPadding(padding, padding, padding, padding)
            item.setOnClickListener { send(reply) }
            list.addView(item)
        }
    }

    private fun send(text: String) {
        // From Android 12 (API 31) the manager comes from getSystemService; older versions use the
        // deprecated getDefault.
        val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }
        // No sent or delivery PendingIntents are passed, so the toast only confirms that the send
        // call returned, not that the message arrived. Sending needs the SEND_SMS permission.
        smsManager.sendTextMessage(phone, null, text, null, null)
        Toast.makeText(context, "已发送", Toast.LENGTH_SHORT).show()
        dismiss()
    }
}
