// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_dy_contact
// (the kotlin-android-extensions plugin does not run on Kotlin 1.9): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_dy_contact

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Found anew on each read, whereas the plugin caches activity views.
 */
val Activity.rl_contact_top: RelativeLayout get() = findViewById(R.id.rl_contact_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.qqfz: TextView get() = findViewById(R.id.qqfz)
