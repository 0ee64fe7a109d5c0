// Stands in for the Kotlin Android Extensions synthetic accessors of layout fragment_ring, View form
// (the kotlin-android-extensions plugin does not run on Kotlin 1.9): each property looks its view up by id
// under the receiver view.
package kotlinx.android.synthetic.main.fragment_ring.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jy.cailing.ldx.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each getter here throws a NullPointerException when the id is not under the receiver view,
 * because every property is typed non-null; the plugin's synthetic properties have platform or
 * nullable types, so a missing view reads as null there.
 */
val View.ll_ring_bg: LinearLayout get() = findViewById(R.id.ll_ring_bg)
val View.yc1: LinearLayout get() = findViewById(R.id.yc1)
val View.yc2: LinearLayout get() = findViewById(R.id.yc2)
val View.yc3: LinearLayout get() = findViewById(R.id.yc3)
val View.rl_ring: RelativeLayout get() = findViewById(R.id.rl_ring)
val View.rl_ring_ssk: RelativeLayout get() = findViewById(R.id.rl_ring_ssk)
val View.rl_ring_t: RelativeLayout get() = findViewById(R.id.rl_ring_t)
val View.rcv_sub_ring: RecyclerView get() = findViewById(R.id.rcv_sub_ring)
val View.rcv_video_ring: RecyclerView get() = findViewById(R.id.rcv_video_ring)
val View.re_ring_sslb: RecyclerView get() = findViewById(R.id.re_ring_sslb)
val View.re_ring_ssls: RecyclerView get() = findViewById(R.id.re_ring_ssls)
val View.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val View.refreshLayout2: SmartRefreshLayout get() = findViewById(R.id.refreshLayout2)
val View.ring_r: EditText get() = findViewById(R.id.ring_r)
val View.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val View.wss: TextView get() = findViewById(R.id.wss)
val View.fl_jishenyiqu: LinearLayout get() = findViewById(R.id.fl_jishenyiqu)
val View.ll_no_search_history: LinearLayout get() = findViewById(R.id.ll_no_search_history)
val View.ll_ring_qkls: LinearLayout get() = findViewById(R.id.ll_ring_qkls)
val View.ll_no_network: LinearLayout get() = findViewById(R.id.ll_no_network)
val View.tv_try_again: TextView get() = findViewById(R.id.tv_try_again)
val View.ll_download: LinearLayout get() = findViewById(R.id.ll_download)
val View.tv_load_percent: TextView get() = findViewById(R.id.tv_load_percent)
