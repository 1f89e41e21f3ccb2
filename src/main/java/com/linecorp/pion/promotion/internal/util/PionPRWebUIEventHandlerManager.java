/*
 * Static holder for one WebUIEventHandler: createInstance replaces it, and getHandler returns null
 * until the first call.
 */
package com.linecorp.pion.promotion.internal.util;

import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;

/**
 * Keeps the handler that the promotion page's events reach; the last one registered wins.
 */
public final class PionPRWebUIEventHandlerManager {

    /**
     * Declared volatile so that a handler set on one thread is seen by reads on another.
     */
    private static volatile WebUIEventHandler handler;

    private PionPRWebUIEventHandlerManager() {
    }

    public static void createInstance(WebUIEventHandler webUIEventHandler) {
        handler = webUIEventHandler;
    }

    public static WebUIEventHandler getHandler() {
        return handler;
    }
}
