// Stand-in for Anko's AnkoInternals (Anko is not served here): internalStartActivity starts an activity with pairs as extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            if (value is Parcelable) {
                intent.putExtra(key, value)
            } else {
                intent.putExtra(key, value as Serializable?)
            }
        }
        // Anko adds no flags, whereas this stub adds NEW_TASK for non-activity contexts.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
