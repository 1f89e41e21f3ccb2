package com.linecorp.pion.record.interop;

import com.linecorp.pion.record.bridge.VideoBridgeCallback;

/**
 * Forwards recording start and stop events to native code, passing the context value from
 * construction back with every call.
 */
public class VideoBridgeDelegateProxy implements VideoBridgeCallback {

    private static native void nativeOnRecordStart(long ctx, int id, int index);
    private static native void nativeOnRecordStop(long ctx, int id, int index);

    public VideoBridgeDelegateProxy(long ctx) {
        this.ctx = ctx;
    }

    private final long ctx;

    @Override
    public void onRecordStart(int id, int index) {
        nativeOnRecordStart(ctx, id, index);
    }

    @Override
    public void onRecordStop(int id, int index) {
        nativeOnRecordStop(ctx, id, index);
    }
}
