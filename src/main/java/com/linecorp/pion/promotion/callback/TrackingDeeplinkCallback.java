/*
 * Receives a tracking deeplink string, or an error code and message instead.
 */
package com.linecorp.pion.promotion.callback;

public interface TrackingDeeplinkCallback {

    void onDeeplinkReceived(String deeplink);

    void onDeeplinkError(int errorCode, String errorMessage);
}
