/*
 * Gson fills province, city and sp, and any of them may be null even when data is present.
 */
package com.jy.cailing.ldx.bean

/**
 * A number's location: {"data":{"province","city","sp"}}, data null when unknown.
 */
class PhoneAddressBean(var data: Data? = null) {

    class Data(
        var province: String? = null,
        var city: String? = null,
        var sp: String? = null
    )
}
