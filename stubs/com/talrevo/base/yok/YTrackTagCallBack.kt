// Stands in for the ad/attribution SDK (com.talrevo.base): receives the device's track tags.
package com.talrevo.base.yok

import org.json.JSONObject

interface YTrackTagCallBack {
    fun success(tags: JSONObject?)

    fun error(message: String?)
}
