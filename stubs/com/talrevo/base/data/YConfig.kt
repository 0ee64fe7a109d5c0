// Stands in for the ad/attribution SDK (com.talrevo.base): the configuration YSky.init stored.
package com.talrevo.base.data

import app.remote.api.RemoteGateway
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.yuts.YMmkvUtils

class YConfig private constructor() {

    private var current: YConfigs? = null

    val firstInstallTime: Long
        get() {
            val context = MyDyApplication.CONTEXT
            return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        }

    fun setConfigs(configs: YConfigs) {
        current = configs
    }

    fun getAppSource(): String = current?.appSource ?: ""

    fun getVersion(): String = current?.appVersion ?: ""

    fun getChannel(): String = current?.appChannel ?: ""

    fun setOAID(oaid: String) {
        YMmkvUtils.set("oaid", oaid)
    }

    fun getOAID(): String = YMmkvUtils.getString("oaid") ?: ""

    // Starts the fetch of the ad plan (attribution result).
    fun initAdPlay() {
        RemoteGateway.initMeta()
    }

    companion object {
        private val instance = YConfig()

        @JvmStatic
        fun getInstance(): YConfig = instance
    }
}
