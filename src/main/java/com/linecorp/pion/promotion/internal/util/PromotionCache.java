/*
 * Process-wide singleton of user key, app id, app version, phase and NeloLog, with Lombok getters
 * for all five and plain setters for the user key, phase and NeloLog.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;

import lombok.Getter;
import lombok.Setter;

/**
 * The values of the last initialize call, read by the services.
 */
@Getter
public class PromotionCache {

    private static final PromotionCache INSTANCE = new PromotionCache();

    @Setter
    private String userKey;
    /**
     * appId and appVersion are set only through the two-argument setters below.
     */
    private String appId;
    private String appVersion;
    @Setter
    private Promotion.Phase phase;
    @Setter
    private NeloLog neloLog;

    public static PromotionCache getInstance() {
        return INSTANCE;
    }

    public void setAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void setAppVersion(Context context, String appVersion) {
        this.appVersion = appVersion;
    }
}
