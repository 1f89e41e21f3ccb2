/*
 * Receives a template's promotion status on success, or an error code and message on failure.
 */
package com.linecorp.pion.promotion.callback;

import com.linecorp.pion.promotion.data.PromotionStatus;

public interface PromotionStatusCallback {

    void onSuccess(PromotionStatus status);

    void onError(int code, String message);
}
