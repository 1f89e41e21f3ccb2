/*
 * Contract for the marketing tracking module. initialize takes the app, phase, user and version
 * details, may throw, and reports its outcome through TrackitCallback; sendTrackingDeeplink hands
 * the module a deeplink Uri.
 */
package com.linecorp.pion.promotion.external;

import android.content.Context;
import android.net.Uri;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.model.Result;

/**
 * The marketing tracking module as the promotion client uses it.
 */
public interface TrackitService {

    void initialize(Context context, String appId, Promotion.Phase phase, String userKey, String appVersion,
                    String promotionVersion, TrackitCallback callback) throws Exception;

    void sendTrackingDeeplink(Context context, Uri deeplink);

    /**
     * apply receives both tracking ids together with a Result whose param is a string.
     */
    interface TrackitCallback {
        void apply(String trackingId, String trackingLinkId, Result<String> result);
    }
}
