// Stand-in for com.jljz.ok.utils.LogUtils (the "ok" library's logger), on android.util.Log.
package com.jljz.ok.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void e(Object... contents) {
        Log.e(TAG, message(contents));
    }

    public static void d(Object... contents) {
        Log.d(TAG, message(contents));
    }

    public static void eTag(String tag, Object... contents) {
        Log.e(tag, message(contents));
    }

    private static String message(Object[] contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        return sb.toString();
    }
}
