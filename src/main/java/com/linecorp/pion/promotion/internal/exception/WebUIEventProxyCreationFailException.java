/*
 * Checked exception raised by WebUIEventHandlerProxy's factory; it carries a message and no cause.
 */
package com.linecorp.pion.promotion.internal.exception;

/**
 * Thrown when a web UI event handler class can't be used; the message says why.
 */
public class WebUIEventProxyCreationFailException extends Exception {
    public WebUIEventProxyCreationFailException(String message) {
        super(message);
    }
}
