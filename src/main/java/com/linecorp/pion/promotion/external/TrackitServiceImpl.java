/*
 * Adapts the external marketing tracking library to the SDK's TrackitService. initialize builds
 * two library callbacks and a wrapper metadata map, then starts the library; a
 * LibraryNotFoundException is rethrown as InitializeFailedMarketingTrackingSdkException. Deeplink
 * answers are unpacked into tracking ids, a success or error Result and the raw map text, then
 * passed to TrackitCallback. Library error codes are mapped onto PromotionCallbackError entries.
 * sendTrackingDeeplink forwards a received link to the library as an acknowledgment.
 */
package com.linecorp.pion.promotion.external;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.linecorp.games.MarketingTracking.LGMarketingTrackingManager;
import com.linecorp.games.MarketingTracking.callback.MKTInitializeCallback;
import com.linecorp.games.MarketingTracking.callback.MKTSendTrackingDeeplinkCallback;
import com.linecorp.games.MarketingTracking.data.MKTError;
import com.linecorp.games.MarketingTracking.internal.exception.LibraryNotFoundException;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.internal.exception.InitializeFailedMarketingTrackingSdkException;
import com.linecorp.pion.promotion.internal.model.Result;

import java.util.HashMap;
import java.util.Map;

public class TrackitServiceImpl implements TrackitService {

    private static final String TAG = "PION_TrackitServiceImpl";

    /**
     * Checks by reflection whether the library class can be loaded, logging and returning false if
     * it cannot.
     */
    private boolean existModule() {
        try {
            Class.forName("com.linecorp.games.MarketingTracking.LGMarketingTrackingManager");
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "trackit module not exist");
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null map or a missing or null value, otherwise the value's toString, so a
     * Long 42 becomes "42".
     */
    private static String getStringFromMap(Map<String, Object> map, String key) {
        Object obj = null;
        if (map != null) {
            obj = map.get(key);
        }
        return (obj != null) ? obj.toString() : null;
    }

    @Override
    public void initialize(Context context, String appId, Promotion.Phase phase, String userKey, String appVersion, String promotionVersion, TrackitCallback callback) throws Exception {

        // Only logs a debug line; the error argument is not inspected, and nothing from here
        // reaches TrackitCallback.
        MKTInitializeCallback mktInitializeCallback = new MKTInitializeCallback() {
            @Override
            public void onReceived(@Nullable MKTError mktError) {
                Log.d(TAG, "marketing tracking sdk initialized!");
            }
        };

        MKTSendTrackingDeeplinkCallback mktDeeplinkCallback = new MKTSendTrackingDeeplinkCallback() {
            @Override
            public void onReceived(Map<String, Object> map, @Nullable MKTError mktError) {

                // Ids are read before the null and error checks, so they are extracted whether the
                // library reported success or failure.
                String trackingId = getStringFromMap(map, "trackingId");
                String trackingLinkId = getStringFromMap(map, "trackingLinkId");

                if (callback == null) {
                    return;
                }

                // Success carries the whole map rendered by toString as the payload, alongside the
                // two ids.
                if (mktError == null) {
                    callback.apply(trackingId, trackingLinkId, Result.<String>builder()
                            .success(true)
                            .param(map.toString())
                            .build());
                } else {
                    // Each recognised library error code maps to a matching
                    // PromotionCallbackError; any other code falls through to the
                    // unknown-exception entry.
                    PromotionCallbackError.PromotionError error;
                    switch (mktError.getCode()) {
                        case NetworkUnavailable:
                            error = PromotionCallbackError.STATUS_NETWORK_UNAVAILABLE;
                            break;
                        case InvalidServer:
                            error = PromotionCallbackError.STATUS_INVALID_SERVER;
                            break;
                        case InvalidParameter:
                            error = PromotionCallbackError.STATUS_INVALID_PARAMETER;
                            break;
                        case TrackingLinkNotFound:
                            error = PromotionCallbackError.STATUS_TRACKING_LINK_NOT_FOUND;
                            break;
                        case InvalidTrackingLink:
                            error = PromotionCallbackError.STATUS_INVALID_TRACKING_LINK;
                            break;
                        case InvalidTrackingLinkResponse:
                            error = PromotionCallbackError.STATUS_INVALID_TRACKING_LINK_RESPONSE;
                            break;
                        default:
                            error = PromotionCallbackError.STATUS_ERROR_UNKNOWN_EXCEPTION;
                            break;
                    }
                    // The failure Result still carries the ids and the map text, so the caller can
                    // store the ids even when an error is reported.
                    callback.apply(trackingId, trackingLinkId, Result.<String>builder()
                            .success(false)
                            .code(error.CODE)
                            .message(error.MESSAGE)
                            .param(map.toString())
                            .build());
                }
            }
        };

        // Tells the library which wrapper calls it and at what version, passed in by the caller as
        // the SDK version.
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("wrapperName", "PROMOTION_SDK");
        metadata.put("wrapperVersion", promotionVersion);

        try {
            // The phase is passed by its enum name.
            LGMarketingTrackingManager.getInstance().initialize(context, appId, phase.toString(), userKey, appVersion, metadata, mktInitializeCallback, mktDeeplinkCallback);
        } catch (LibraryNotFoundException e) {
            throw new InitializeFailedMarketingTrackingSdkException(e.getMessage());
        }
    }

    @Override
    public void sendTrackingDeeplink(Context context, Uri deeplink) {
        // Passes the link to the library's acknowledgment call.
        LGMarketingTrackingManager.getInstance().sendTrackingLinkAck(context, deeplink);
    }
}
