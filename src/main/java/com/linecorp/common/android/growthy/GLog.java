/*
 * Passes the SDK's debug and error messages to android.util.Log under the caller's tag.
 */
package com.linecorp.common.android.growthy;

import android.util.Log;

/**
 * Log output of the SDK.
 */
class GLog {
    private GLog() {}

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
