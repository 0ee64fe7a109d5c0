/*
 * Gson targets for the data field of RemoteService replies. A field missing from the reply keeps
 * its default of null, false or zero.
 */
package app.remote.sdk.net

// deviceActive's data: the register id the server gave this device.
class DeviceActiveBean {
    var fid: String? = null
}

// getToken's data.
class TokenBean {
    var fid: String? = null
    var token: String? = null
}

// getIpRegion's data: whether the region is allowed, and the server time.
class IpRegionBean {
    var flag: Boolean = false
    var ts: Long = 0L
}

// getTrackTags' data.
class TrackTagsBean {
    var fid: String? = null
    var tags: List<String>? = null
}
