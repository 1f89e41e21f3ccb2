/*
 * Callback pair that reports whether promotion initialization succeeded, or gives its error code
 * and message.
 */
package com.linecorp.pion.promotion.callback;

public interface InitializeCallback {

    void onInitializeSuccess();

    void onInitializeError(int errorCode, String errorMessage);
}
