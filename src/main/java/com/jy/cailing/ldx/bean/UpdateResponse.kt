package com.jy.cailing.ldx.bean

/**
 * The config server's answer to the update check.
 */
class UpdateResponse(
    var code: Int = 0,
    var message: String? = null,
    var data: UpdateBean? = null
)
