// Stands in for the ad/attribution SDK (com.talrevo.base): the settings the app hands to YSky.init.
package com.talrevo.base.mode

import android.content.Context

class YConfigs(val context: Context, val appSource: String) {
    var appPackage: String? = null
    var appVersion: String? = null
    var appChannel: String? = null
    var smKey: String? = null
    var env: Int = 0
    var buglyAppId: String? = null
    private var logOn = false

    fun setLogDebug(logDebug: Boolean) {
        logOn = logDebug
    }
}
