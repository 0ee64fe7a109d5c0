/*
 * Gson fills it; a field missing from the reply stays null or zero.
 */
package com.jy.cailing.ldx.bean

/**
 * The agreement URLs: {"code":200,"data":[{"protocolType":1,"protocolUrl":".."}]}.
 */
class AgreementConfigBean(var code: Int = 0, var data: List<Data>? = null) {

    class Data(var protocolType: Int? = null, var protocolUrl: String? = null)
}
