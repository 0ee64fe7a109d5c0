// Stands in for the ad/attribution SDK (com.talrevo.base): its log helper, on android.util.Log.
package com.talrevo.base.ybuts;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "YSky";

    private LogUtils() {
    }

    public static void e(Object... contents) {
        Log.e(TAG, join(contents));
    }

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    private static String join(Object[] contents) {
        StringBuilder text = new StringBuilder();
        for (Object content : contents) {
            text.append(content);
        }
        return text.toString();
    }
}
