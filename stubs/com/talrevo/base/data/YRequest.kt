// Stands in for the ad/attribution SDK (com.talrevo.base): keeps the switch data the app received.
package com.talrevo.base.data

import com.google.gson.Gson
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.yuts.YMmkvUtils

object YRequest {

    // The whole entry goes under "switch_data"; its positions under "position_detail_list"
    // ("" when it has none).
    @JvmStatic
    fun saveSwitchData(entry: YLuckRelevantEntry) {
        val gson = Gson()
        YMmkvUtils.set("switch_data", gson.toJson(entry))
        val list = entry.position_detail_list
        YMmkvUtils.set("position_detail_list", if (list.isNullOrEmpty()) "" else gson.toJson(list))
    }
}
