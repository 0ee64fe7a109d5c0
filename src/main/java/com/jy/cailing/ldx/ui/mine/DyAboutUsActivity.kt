/*
 * Shows a static about screen. initView pads the top bar below the status bar, asks for dark
 * status icons and makes back finish the screen. initData fills in the name from app_name and the
 * version from the package manager.
 */
package com.jy.cailing.ldx.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.ui.base.BaseActivity
import com.jy.cailing.ldx.util.StatusBarUtil

/**
 * About: the app's name and version.
 */
class DyAboutUsActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_dy_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_about_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_app_name).text = getString(R.string.app_name)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // A version name of 1.2.0 shows as "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V $versionName"
    }
}
