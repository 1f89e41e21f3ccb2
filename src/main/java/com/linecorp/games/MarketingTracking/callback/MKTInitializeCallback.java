package com.linecorp.games.MarketingTracking.callback;

import android.support.annotation.Nullable;

import com.linecorp.games.MarketingTracking.data.MKTError;

/**
* Callback function for MarketingTracking SDK initialize process
*/
public interface MKTInitializeCallback {
    /**
     * Callback execute function
     * @param error : If error occurred, {@link MKTError} is nonNull value
     * <p>If there is no error, {@link MKTError} is null value</p>
     */
    void onReceived(@Nullable MKTError error);
}
