/*
 * Forwards setUserId to the GrowthyContext and turns start and stop into START and STOP events
 * posted on its bus.
 */
package com.linecorp.common.android.growthy;

/**
 * The GrowthyManager that sends its session's logs to the server.
 */
class GrowthyOnlineManager extends GrowthyManager {
    /** The context of the latest manager, which GrowthyIABEventManager fills with purchases. */
    static GrowthyContext sGrowthyContext;

    private final GrowthyContext mGrowthyContext;

    GrowthyOnlineManager(GrowthyContext growthyContext) {
        mGrowthyContext = growthyContext;
        // Each new manager replaces the static context, so GrowthyIABEventManager fills the latest
        // one.
        sGrowthyContext = growthyContext;
        growthyContext.registerGrowthyManager(this);
    }

    @Override
    public void setUserId(String userId, LoginType loginType) {
        mGrowthyContext.setUserId(userId, loginType);
    }

    @Override
    public void start() {
        // A fresh event object is posted on every call, so repeated start calls post repeated
        // START events.
        mGrowthyContext.postGrowthyEvent(new GrowthyStartEvent());
    }

    @Override
    public void stop() {
        mGrowthyContext.postGrowthyEvent(new GrowthyStopEvent());
    }
}
