package com.jy.cailing.ldx.bean

/**
 * The update check's request body.
 */
class UpdateRequest(
    var appSource: String? = null,
    var channelName: String? = null,
    var configKey: String? = null
)
