/*
 * Tells whether the system's default dialer is this app by comparing package names; a missing
 * TelecomManager or no default dialer yields false.
 */
package vendor.media.core.kit.util;

import android.content.Context;
import android.telecom.TelecomManager;

public final class DialerUtils {

    private DialerUtils() {
    }

    /**
     * Whether this app is the default phone app.
     */
    public static boolean isDefaultDialer(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }
}
