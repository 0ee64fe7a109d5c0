/*
 * Shows a contact screen whose copy control puts a fixed plain-text value on the system clipboard
 * and confirms with a short toast, while the back icon finishes the activity.
 */
package com.jy.cailing.ldx.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.ui.base.BaseActivity
import com.jy.cailing.ldx.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_dy_contact.*

import com.lib.common.core.ext.ClickHelper

class DyContactActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_dy_contact
    }

    override fun initData() {
        // Each tap replaces the clipboard's primary clip rather than adding to it, so only the
        // most recent copy is kept.
        ClickHelper.click(qqfz) {

            // 获取剪切板管理器
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cm.primaryClip = ClipData.newPlainText("Label",  "1234567890")
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_contact_top)
        StatusBarUtil.darkMode(this, true)
        iv_back.setOnClickListener { finish() }
    }

}
