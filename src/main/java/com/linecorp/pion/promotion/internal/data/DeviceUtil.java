/*
 * Process-wide singleton that reports the device's model name from Build.MODEL.
 */
package com.linecorp.pion.promotion.internal.data;

import android.os.Build;

public class DeviceUtil {

    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
