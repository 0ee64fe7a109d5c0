// Stands in for the Kotlin Android Extensions synthetic accessors of layout activity_dy_feedback
// (the kotlin-android-extensions plugin does not run on Kotlin 1.9): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_dy_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jy.cailing.ldx.R

/**
 * Each read calls findViewById again, whereas the plugin's activity accessors cache each view
 * after its first lookup.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rg_feedback: RadioGroup get() = findViewById(R.id.rg_feedback)
val Activity.rb_jy: RadioButton get() = findViewById(R.id.rb_jy)
val Activity.rb_ts: RadioButton get() = findViewById(R.id.rb_ts)
val Activity.rb_gz: RadioButton get() = findViewById(R.id.rb_gz)
val Activity.rb_qt: RadioButton get() = findViewById(R.id.rb_qt)
val Activity.et_idea: EditText get() = findViewById(R.id.et_idea)
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.tv_commit: TextView get() = findViewById(R.id.tv_commit)
val Activity.tv_lxkf: TextView get() = findViewById(R.id.tv_lxkf)
