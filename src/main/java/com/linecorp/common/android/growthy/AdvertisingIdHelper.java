/*
 * Reads the advertising ID info from Google Play services and returns null or false in place of
 * any failure, so callers need not handle exceptions.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising ID from Google Play services. Blocks: call it off the main thread.
 */
class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";

    private AdvertisingIdHelper() {}

    /** @return the advertising ID, or null where the device has none. */
    static String getASIdentifier(Context context) {
        // Each method calls getInfo on its own, so reading both the ID and the flag queries Play
        // services twice.
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : info.getId();
    }

    /** @return whether the user allows ad tracking; false where the device has no advertising ID. */
    static boolean getASIdentifierEnabled(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info != null && !info.isLimitAdTrackingEnabled();
    }

    private static AdvertisingIdClient.Info getInfo(Context context) {
        try {
            // Every exception, such as Play services being absent, is logged and turned into null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            GLog.d(TAG, "advertising id unavailable. e:" + e);
            return null;
        }
    }
}
