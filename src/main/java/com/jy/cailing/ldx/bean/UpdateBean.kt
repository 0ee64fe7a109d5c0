package com.jy.cailing.ldx.bean

/**
 * The update config: status 1 means configValue holds an UpdateInfoBean as JSON text.
 */
class UpdateBean(var status: Int = 0, var configValue: String? = null)
