/*
 * Forwards recording start and stop callbacks from the Java bridge interface into native code.
 * Each call passes the context handle fixed at construction, so native code can find the receiver
 * it belongs to.
 */
package com.linecorp.pion.record.interop;

import com.linecorp.pion.record.bridge.VideoBridgeCallback;

public class VideoBridgeDelegateProxy implements VideoBridgeCallback {

    private static native void nativeOnRecordStart(long ctx, int code, int detail);
    private static native void nativeOnRecordStop(long ctx, int code, int detail);

    public VideoBridgeDelegateProxy(long ctx) {
        this.ctx = ctx;
    }

    private final long ctx;

    @Override
    public void onRecordStart(int code, int detail) {
        nativeOnRecordStart(ctx, code, detail);
    }

    @Override
    public void onRecordStop(int code, int detail) {
        nativeOnRecordStop(ctx, code, detail);
    }
}
