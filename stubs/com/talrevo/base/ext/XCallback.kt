// Stands in for the ad/attribution SDK (com.talrevo.base): the result of the device registration.
package com.talrevo.base.ext

import org.json.JSONObject

interface XCallback {
    fun successful(registerId: JSONObject)

    fun error(info: String)
}
