// Stands in for the ad/attribution SDK (com.talrevo.base): its device id helper.
package com.talrevo.base.ybuts;

import com.talrevo.base.yuts.YMmkvUtils;

import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    // A random id made on first use and kept for the life of the install.
    public static String getUniqueDeviceId() {
        String id = YMmkvUtils.getString("unique_device_id");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            YMmkvUtils.set("unique_device_id", id);
        }
        return id;
    }
}
