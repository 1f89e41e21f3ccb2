/*
 * Supplies the device's advertising id for the init request.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

public interface AdvertisingService {

    /**
     * Blocks, so it must be called off the main thread. Null where the device has no ad ID.
     */
    String getAdvertisingId(Context context);
}
