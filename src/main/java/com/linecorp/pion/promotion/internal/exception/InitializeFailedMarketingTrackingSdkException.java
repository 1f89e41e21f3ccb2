/*
 * Checked exception for a failed tracking library initialization; it carries only a message and no
 * cause.
 */
package com.linecorp.pion.promotion.internal.exception;

/**
 * Thrown when the marketing tracking library can't be initialized.
 */
public class InitializeFailedMarketingTrackingSdkException extends Exception {
    public InitializeFailedMarketingTrackingSdkException(String message) {
        super(message);
    }
}
