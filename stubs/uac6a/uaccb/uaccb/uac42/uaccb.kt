// Stand-in for an obfuscated outside helper (Anko's AnkoInternals.internalStartActivity): starts an activity with pairs as extras.
// Kotlin, not Java: Kotlin 1.9's reader of Java sources does not take the member name ꮊ as an identifier.
package uac6a.uaccb.uaccb.uac42

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object uaccb {
    @JvmStatic
    fun ꮊ(ctx: Context, cls: Class<*>, pairs: Array<out Pair<String, *>>) {
        val intent = Intent(ctx, cls)
        for ((key, value) in pairs) {
            if (value is Parcelable) {
                intent.putExtra(key, value)
            } else {
                intent.putExtra(key, value as Serializable?)
            }
        }
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
