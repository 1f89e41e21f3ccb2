/*
 * Promotion server operations. Each asynchronous one takes an AsyncExecutor and reports through a
 * ResultCallback, while sendTrackingToken and isInitialized return at once.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.Promise;

public interface PromotionService {

    /**
     * In PromotionServiceImpl, promiseConsumer runs only after a successful server init, before
     * the callback.
     */
    void initialize(AsyncExecutor executor, Context context, String appId, String appVersion, String userKey,
                    Promotion.Phase phase, Promise.PromiseConsumer<Void> promiseConsumer, ResultCallback<Void> callback);

    void getPromotionStatus(AsyncExecutor executor, Context context, String templateId, String userKey,
                            ResultCallback<PromotionStatus> callback);

    void triggerChannel(AsyncExecutor executor, Context context, String templateId, String userKey,
                        ResultCallback<Void> callback);

    void sendTrackingToken(Context context, String trackingToken);

    boolean isInitialized();
}
