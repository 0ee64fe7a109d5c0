/*
 * Turns a stored key into a WebActivity launch. The URL comes from MmkvUtil, so a page can open
 * only after some other code has saved it under that key.
 */
package com.jy.cailing.ldx.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.jljz.ok.utils.ToastUtils
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.jy.cailing.ldx.util.MmkvUtil

object WebHelper {

    /**
     * Opens WebActivity on the URL stored under key, titled title; toasts instead when no URL is
     * stored.
     */
    fun showWeb1(context: Context?, key: String, title: String) {
        val url = MmkvUtil.getString(key)
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("链接获取失败")
            return
        }
        // A null context falls back to the application's. A context that is not an Activity has no
        // task, so the new-task flag is added for it.
        val from = context ?: MyDyApplication.CONTEXT
        val intent = Intent(from, WebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        if (from !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        from.startActivity(intent)
    }
}
