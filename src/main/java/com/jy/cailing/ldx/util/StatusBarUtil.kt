/*
 * Helpers for screens drawn under the status bar. One shifts a header's content down by the bar's
 * height; the other sets the icon-colour flag on the window's decor view.
 */
package com.jy.cailing.ldx.util

import android.app.Activity
import android.content.Context
import android.view.View

object StatusBarUtil {

    /**
     * Moves the view's content below the status bar by adding the bar's height to its top padding
     * (and to its height, when that is fixed, so the content keeps its room).
     */
    fun setPaddingSmart(context: Context, view: View?) {
        if (view == null) {
            return
        }
        val height = getStatusBarHeight(context)
        val lp = view.layoutParams
        // Wrap_content and match_parent heights are negative, so only a fixed pixel height grows:
        // 48 px with a 24 px bar becomes 72 px.
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        // Calling this twice on the same view adds the height twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * dark = true asks for dark status-bar icons (on a light bar); false restores light ones.
     */
    @Suppress("DEPRECATION")
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Other system UI flags are kept; only the light-status-bar bit changes.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
