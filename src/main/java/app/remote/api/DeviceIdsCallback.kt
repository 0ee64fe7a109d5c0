/*
 * Either success delivers the TokenBean, or error reports a failure without any detail.
 */
package app.remote.api

import app.remote.sdk.net.TokenBean

// Receives the device's token from collectDeviceIds.
interface DeviceIdsCallback {
    fun success(bean: TokenBean)

    fun error()
}
