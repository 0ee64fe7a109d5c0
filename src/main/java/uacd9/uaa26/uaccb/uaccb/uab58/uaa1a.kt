package uacd9.uaa26.uaccb.uaccb.uab58

import java.util.Locale

/**
 * The in-call time label: `uaa1a.곋.곋(seconds)` gives "mm:ss".
 */
class uaa1a {

    companion object {
        @JvmField
        val 곋 = uaa1a()
    }

    fun 곋(seconds: Int): String {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
