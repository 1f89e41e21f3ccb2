/*
 * Only holds PromiseConsumer, a one-argument callback whose apply may throw any checked Exception.
 */
package com.linecorp.pion.promotion.internal.util;

public final class Promise {

    private Promise() {
    }

    public interface PromiseConsumer<T> {
        void apply(T param) throws Exception;
    }
}
