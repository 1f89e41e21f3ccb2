/*
 * Public face of the analytics SDK. initialize builds a GrowthyContext from the settings and
 * returns a GrowthyOnlineManager bound to it, whose setUserId, start and stop feed that context.
 * Set the user before start, since each log takes its user fields when its event is posted.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

/**
 * The analytics client. The app creates it with {@link #initialize}, sets the user and starts and
 * stops a session.
 */
public abstract class GrowthyManager {

    public enum LoginType {
        BEFORE_LOGIN,
        LINE_LOGIN
    }

    public enum GrowthyPhase {
        SANDBOX,
        RELEASE
    }

    public enum GrowthyLoggingOption {
        PURCHASE_ALL,
        PURCHASE_ONLY,
        PURCHASE_NONE
    }

    /**
     * Creates the SDK context and the manager that drives it.
     * @param trackAllUser true to send the logs of users who are not LINE_LOGIN too
     */
    public static GrowthyManager initialize(Context context, String appId, GrowthyPhase phase, boolean trackAllUser, GrowthyLoggingOption loggingOption) {
        return new GrowthyOnlineManager(new GrowthyContext(context, appId, phase, trackAllUser, loggingOption));
    }

    public abstract void setUserId(String userId, LoginType loginType);

    public abstract void start();

    public abstract void stop();
}
