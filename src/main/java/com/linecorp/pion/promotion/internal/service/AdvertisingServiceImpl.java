/*
 * Singleton that reads the advertising id through Google Play services' AdvertisingIdClient.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingServiceImpl implements AdvertisingService {

    private static final String TAG = "PION_AdvertisingService";
    private static final AdvertisingServiceImpl INSTANCE = new AdvertisingServiceImpl();

    public static AdvertisingService getInstance() {
        return INSTANCE;
    }

    @Override
    public String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.i(TAG, "no advertising id: " + e);
            return null;
        }
    }
}
