// Stand-in for the runtime-permission request library (vendor.permission.request): asks through the activity's
// ActivityResultRegistry and reports one PermissionResult per request.
package vendor.permission.request

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

class PermissionRequester(private val activity: FragmentActivity) {

    constructor(fragment: Fragment) : this(fragment.requireActivity())

    private var permissions: Array<String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequester {
        this.permissions = arrayOf(*permissions)
        return this
    }

    /** Calls back at once when every permission is held, else after the system's answer. */
    fun subscribe(callback: Callback) {
        val perms = permissions
        if (perms.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onResult(PermissionResult(true))
            return
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "vendor.permission.request#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            callback.onResult(PermissionResult(result.isNotEmpty() && result.values.all { it }))
        }
        launcher.launch(perms)
    }

    fun interface Callback {
        fun onResult(result: PermissionResult)
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
