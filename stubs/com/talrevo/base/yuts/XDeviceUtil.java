// Stands in for the ad/attribution SDK (com.talrevo.base): the device fields sent with registration
// and the ad plan request.
package com.talrevo.base.yuts;

import android.os.Build;

import com.jy.cailing.ldx.appdy.MyDyApplication;
import com.talrevo.base.YSky;
import com.talrevo.base.ybuts.DeviceUtils;

import java.util.HashMap;

public final class XDeviceUtil {
    private XDeviceUtil() {
    }

    // A fresh map each call.
    public static HashMap<String, Object> getDeviceTrackRegiste() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_source", YSky.getAppSource());
        map.put("app_version", YSky.getVersion());
        map.put("channel", YSky.getCnl());
        map.put("package_name", MyDyApplication.Companion.getCONTEXT().getPackageName());
        map.put("device_id", DeviceUtils.getUniqueDeviceId());
        map.put("fingerprint", YSky.getFingerprint());
        map.put("fid", YSky.getRegisterId());
        map.put("oaid", YSky.getOaid());
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("os", "0");
        return map;
    }
}
