/*
 * Keeps a registry of activities, reached through INSTANCE, in insertion order and without
 * duplicates. finishActivity finishes one activity and popAllActivity finishes all of them, each
 * skipping any activity already finishing.
 */
package com.jy.cailing.ldx.util

import android.app.Activity

/**
 * The activities the application has seen resumed and not yet destroyed.
 */
class XIActivityUtil {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * Finishes every recorded activity and forgets them all.
     */
    fun popAllActivity() {
        // A copy is iterated, so changes to the list during the loop cannot break it.
        for (activity in activities.toList()) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activities.clear()
    }

    companion object {
        val INSTANCE = XIActivityUtil()
    }
}
