// Stands in for the ad/attribution SDK (com.talrevo.base): its app info helper.
package com.talrevo.base.ybuts;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jy.cailing.ldx.appdy.MyDyApplication;

public final class AppUtils {
    private AppUtils() {
    }

    // The app's versionName, "" when it has none.
    public static String getAppVersionName() {
        Context context = MyDyApplication.Companion.getCONTEXT();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
