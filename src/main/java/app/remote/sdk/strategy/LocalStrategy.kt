/*
 * Reads the bundled asset into one string and parses it with Gson into a YLuckRelevantEntry.
 */
package app.remote.sdk.strategy

import com.google.gson.Gson
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.talrevo.base.mode.YLuckRelevantEntry

// The switch config bundled with the app (assets/strategy.json), used when the server gives none.
object LocalStrategy {

    fun loadEntry(): YLuckRelevantEntry? {
        return try {
            val text = MyDyApplication.CONTEXT.assets.open("strategy.json").bufferedReader().use { it.readText() }
            Gson().fromJson(text, YLuckRelevantEntry::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
