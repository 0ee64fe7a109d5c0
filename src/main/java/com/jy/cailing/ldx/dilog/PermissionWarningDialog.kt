/*
 * The content and clicks are wired in init. The settings button starts the system's details screen
 * for this package from the dialog's context and then closes the dialog.
 */
package com.jy.cailing.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Window
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Shown when a needed permission was refused: "去设置" opens this app's details page in the
 * system settings, "取消" closes.
 */
class PermissionWarningDialog(context: Context) : Dialog(context) {

    init {
        // Must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_permission_warning)
        findViewById<TextView>(R.id.tv_warning_setting).setOnClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Uri.fromParts builds package:<name>, the data form the app details screen reads to
            // know which app to show.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
            // Dismissed after startActivity, so the dialog is gone when the user comes back from
            // settings.
            dismiss()
        }
        findViewById<TextView>(R.id.tv_warning_cancel).setOnClickListener {
            dismiss()
        }
    }
}
