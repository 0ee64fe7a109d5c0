// Stand-in for com.jljz.ok.utils.AppUtils (the "ok" library's app info), from the app context's PackageManager.
package com.jljz.ok.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jljz.ok.XokUtils;

public final class AppUtils {
    private AppUtils() {
    }

    /** The app's versionName, "" when the package can't be read. */
    public static String getAppVersionName() {
        Context context = XokUtils.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
