/*
 * Handles the YSky init result. On success it stores the first success time in YMmkvUtils only
 * once. On error it shows a long toast with the error info.
 */
package com.jy.cailing.ldx.appdy

import android.util.Log

import com.talrevo.base.ext.XCallback
import com.talrevo.base.ybuts.ToastUtils
import com.talrevo.base.yuts.YMmkvUtils

import org.json.JSONObject

class SkyCallback: XCallback {
    override fun successful(registerId: JSONObject) {
        // Only the first success writes the time. Later calls find a positive value and skip the
        // write.
        if (YMmkvUtils.getLong("bt_rigst_pop_first_time")<=0){
            YMmkvUtils.set("bt_rigst_pop_first_time",System.currentTimeMillis())
            Log.e("dst:","存储时间")
        }
    }

    override fun error(info: String) {
        ToastUtils.showLong("启动失败"+info)
    }

}
