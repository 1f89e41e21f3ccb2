/*
 * Fixed catalogue of error codes with their messages, used to build failed Results. The 100s cover
 * network, server, parameter and initialization problems, the 200s tracking links, 300 UI
 * configuration, and 999 anything unexpected. Each constant is a PromotionError pair read through
 * CODE and MESSAGE.
 */
package com.linecorp.pion.promotion.internal.callback;

/**
 * The error codes and messages that the callbacks report.
 */
public final class PromotionCallbackError {

    public static final PromotionError STATUS_NETWORK_UNAVAILABLE = new PromotionError(100, "network is unavailable");
    public static final PromotionError STATUS_INVALID_SERVER = new PromotionError(101, "invalid server response");
    public static final PromotionError STATUS_INVALID_PARAMETER = new PromotionError(102, "invalid parameter");
    public static final PromotionError STATUS_NOT_INITIALIZED = new PromotionError(103, "promotion is not initialized");
    public static final PromotionError STATUS_TRACKING_LINK_NOT_FOUND = new PromotionError(200, "tracking link not found");
    public static final PromotionError STATUS_INVALID_TRACKING_LINK = new PromotionError(201, "invalid tracking link");
    public static final PromotionError STATUS_INVALID_TRACKING_LINK_RESPONSE = new PromotionError(202, "invalid tracking link response");
    public static final PromotionError STATUS_ERROR_UI_CONFIGURATION_FAILED = new PromotionError(300, "ui configuration failed");
    public static final PromotionError STATUS_ERROR_UNKNOWN_EXCEPTION = new PromotionError(999, "unknown exception");

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private PromotionCallbackError() {
    }

    public static final class PromotionError {
        public final int CODE;
        public final String MESSAGE;

        /**
         * Package-private, so new codes can be created only inside this package.
         */
        PromotionError(int code, String message) {
            CODE = code;
            MESSAGE = message;
        }
    }
}
