// Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK): a plain no-op that only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Only logs, unlike JPush, which reports the open.
 */
public final class JPushInterface {
    private JPushInterface() {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.d("JPushInterface", "reportNotificationOpened " + msgId + " " + whichPushSDK);
    }
}
