// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK): a plain no-op that only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public enum PageMode {AUTO, MANUAL}

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "onEvent " + eventId);
    }

    /**
     * Ignores the mode; in Umeng it chooses between automatic and manual page-view collection.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }
}
