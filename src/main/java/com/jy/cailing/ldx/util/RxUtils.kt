/*
 * Each doubleClick call keeps its own last-click time in the listener's closure, so separate views
 * are throttled independently.
 */
package com.jy.cailing.ldx.util

import android.os.SystemClock
import android.view.View

object RxUtils {

    private const val INTERVAL_MS = 500L

    interface OnEvent {
        fun onEventClick()
    }

    /**
     * Sets a click listener that passes the first click and then ignores clicks that come within
     * 500 ms of the last one it passed.
     */
    fun doubleClick(view: View, event: OnEvent) {
        var lastClick: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val last = lastClick
            // elapsedRealtime is not moved by clock changes. Clicks at 0, 300 and 600 ms pass the
            // first and third, since 300 − 0 < 500 and 600 − 0 ≥ 500.
            if (last == null || now - last >= INTERVAL_MS) {
                lastClick = now
                event.onEventClick()
            }
        }
    }
}
