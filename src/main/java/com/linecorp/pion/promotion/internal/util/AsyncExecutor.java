/*
 * Runs a Supplier on a new thread for each call and posts its Result through a Handler on the main
 * Looper, so the callback always runs on the main thread.
 */
package com.linecorp.pion.promotion.internal.util;

import android.os.Handler;
import android.os.Looper;

import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.model.Result;

import java.util.function.Supplier;

/**
 * Runs work off the main thread and hands its Result to the callback on the main thread.
 */
public class AsyncExecutor {

    public <T> void execute(final Supplier<Result<T>> work, final ResultCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Result<T> result = work.get();
            // If work.get() throws, the worker thread ends, nothing is posted and the callback
            // never runs.
            mainHandler.post(() -> callback.callback(result));
        }).start();
    }
}
