// Stands in for the ad/attribution SDK (com.talrevo.base): its entry point. init keeps the configs
// and hands the device registration to the app's RemoteGateway; the getters return what was
// configured or stored.
package com.talrevo.base

import app.remote.api.RemoteGateway
import com.talrevo.base.data.YConfig
import com.talrevo.base.ext.XCallback
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.ybuts.DeviceUtils
import com.talrevo.base.yuts.YMmkvUtils
import java.security.MessageDigest

object YSky {

    @JvmStatic
    fun init(configs: YConfigs, callback: XCallback) {
        YConfig.getInstance().setConfigs(configs)
        RemoteGateway.registerDevice(callback)
    }

    // The risk SDK (SM id) does not exist here; the SM id is whatever was stored.
    @JvmStatic
    fun initRisk() {
    }

    @JvmStatic
    fun getRegisterId(): String = YMmkvUtils.getString("fid") ?: ""

    @JvmStatic
    fun getSMId(): String = YMmkvUtils.getString("mmkv_fingerprint_sm") ?: ""

    // The MD5 of the device id, as lower-case hex.
    @JvmStatic
    fun getFingerprint(): String =
        MessageDigest.getInstance("MD5").digest(DeviceUtils.getUniqueDeviceId().toByteArray())
            .joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun getOaid(): String = YConfig.getInstance().getOAID()

    @JvmStatic
    fun getAppSource(): String = YConfig.getInstance().getAppSource()

    @JvmStatic
    fun getCnl(): String = YConfig.getInstance().getChannel()

    @JvmStatic
    fun getVersion(): String = YConfig.getInstance().getVersion()
}
