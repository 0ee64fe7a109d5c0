// Stands in for the ad/attribution SDK (com.talrevo.base): receives the switch config.
package com.talrevo.base.yok

import com.talrevo.base.mode.YLuckRelevantEntry

interface YSwitchCallBack {
    fun success(entry: YLuckRelevantEntry)

    fun error()
}
