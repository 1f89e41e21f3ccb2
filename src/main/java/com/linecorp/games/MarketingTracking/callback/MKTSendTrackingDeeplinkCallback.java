package com.linecorp.games.MarketingTracking.callback;

import android.support.annotation.Nullable;

import com.linecorp.games.MarketingTracking.data.MKTError;

import java.util.Map;

/**
 * Callback function for Send what deeplink cneverted sdk
 */
public interface MKTSendTrackingDeeplinkCallback {
    /**
     * Callback execute function
     * @param param map of deeplink parameters
     * @param error : If error occurred, {@link MKTError} is nonNull value
     * <p>If there is no error, {@link MKTError} is null value</p>
     */
     void onReceived(Map<String, Object> param, @Nullable MKTError error);
}
