package com.jy.cailing.ldx.bean

/**
 * The version info inside UpdateBean.configValue.
 */
class UpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: String? = null
)
