/*
 * A single-method interface, so a Kotlin lambda can implement it directly.
 */
package app.remote.api

// Told whether the device's region allows the remote features (true when unknown).
fun interface IpRegionCallback {
    fun onResult(flag: Boolean)
}
