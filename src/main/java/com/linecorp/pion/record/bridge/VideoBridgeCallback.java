package com.linecorp.pion.record.bridge;

/**
 * Reports asynchronous results. A code of 0 means success, and detail tells which path reported
 * it.
 */
public interface VideoBridgeCallback {
    /**
     * @param code code = 0 : success
     * @param detail
     */
    void onRecordStart(int code, int detail);

    /**
     * @param code code = 0 : success
     * @param detail
     * detail = 24 : mediaRecorder error, stopped (video)
     * detail = 25 : mediaRecorder error, but stop function ret = error (video)
     */
    void onRecordStop(int code, int detail);
}
