/*
 * Looks up the app's own ApplicationInfo with its meta-data. It falls back to one fixed name
 * whenever the entry, the whole meta-data bundle, or the package lookup is missing.
 */
package com.jy.cailing.ldx.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * The application's "CHANNEL" meta-data, or "official" when it has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("CHANNEL");
                if (channel != null) {
                    // Meta-data values may be numbers or booleans, so String.valueOf turns any of
                    // them into text, e.g. 100 becomes "100".
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "official";
    }
}
