/*
 * Formats elapsed call seconds as zero-padded minutes and seconds: 125 gives "02:05" and 6000
 * gives "100:00".
 */
package vendor.media.core.kit.util

import java.util.Locale

/**
 * The in-call time label: `CallTimeFormatter.format(seconds)` gives "mm:ss".
 */
object CallTimeFormatter {

    fun format(seconds: Int): String {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
