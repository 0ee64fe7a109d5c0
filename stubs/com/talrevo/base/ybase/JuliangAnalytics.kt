// Stands in for the ad/attribution SDK (com.talrevo.base): its Juliang (Ocean Engine) analytics
// bridge. No analytics service here: both calls do nothing.
package com.talrevo.base.ybase

object JuliangAnalytics {
    fun setFid() {
    }

    fun setMeta() {
    }
}
