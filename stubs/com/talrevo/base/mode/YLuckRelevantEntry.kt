// Stands in for the ad/attribution SDK (com.talrevo.base): the switch config the server sends
// (and the app bundles as its local strategy), read with Gson.
package com.talrevo.base.mode

class YLuckRelevantEntry {
    var review_status: Int = 0
    var ad_interval: Int = 0
    var position_detail_list: List<PositionDetail>? = null

    class PositionDetail {
        var position: String? = null
        var ad_id: String? = null
        var platform: String? = null
        var status: Int = 0
    }
}
