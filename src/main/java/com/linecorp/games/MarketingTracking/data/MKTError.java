/*
 * Pairs an ErrorCode with a message; the MarketingTracking callbacks get one on failure and null
 * on success.
 */
package com.linecorp.games.MarketingTracking.data;

import android.support.annotation.NonNull;

/**
 * Error given to the MarketingTracking callbacks: a code to act on and a message for the log.
 */
public class MKTError {

    public enum ErrorCode {
        NetworkUnavailable,
        InvalidServer,
        InvalidParameter,
        TrackingLinkNotFound,
        InvalidTrackingLink,
        InvalidTrackingLinkResponse
    }

    @NonNull
    private final ErrorCode code;
    private final String message;

    public MKTError(@NonNull ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @NonNull
    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Used wherever an error is logged or printed, such as the install and ack results.
        return "MKTError{code=" + code + ", message=" + message + '}';
    }
}
