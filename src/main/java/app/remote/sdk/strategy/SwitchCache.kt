/*
 * Stores the text through YMmkvUtils under the fixed key switch_cache.
 */
package app.remote.sdk.strategy

import com.talrevo.base.yuts.YMmkvUtils

// Keeps the last decoded switch text from the server.
object SwitchCache {

    fun save(text: String) {
        YMmkvUtils.set("switch_cache", text)
    }
}
