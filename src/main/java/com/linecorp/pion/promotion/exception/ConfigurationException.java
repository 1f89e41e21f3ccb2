/*
 * Checked exception, so callers must catch or declare it; it carries only a message and no cause.
 */
package com.linecorp.pion.promotion.exception;

/**
 * Thrown when a UI configuration can't be loaded; the message says why.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
