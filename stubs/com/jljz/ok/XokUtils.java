// Stand-in for com.jljz.ok.XokUtils, the entry point of the "ok" utility library (holds the app context and its config).
package com.jljz.ok;

import android.content.Context;

import com.jljz.ok.yapi.BuConfig;
import com.jy.cailing.ldx.appdy.MyDyApplication;

public final class XokUtils {
    private static Context context;
    private static BuConfig config;

    private XokUtils() {
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setConfig(BuConfig buConfig) {
        config = buConfig;
    }

    /** The context set by setContext, else the app's MyDyApplication.CONTEXT. Used by the utils of this library. */
    public static Context getContext() {
        return context != null ? context : MyDyApplication.Companion.getCONTEXT();
    }
}
