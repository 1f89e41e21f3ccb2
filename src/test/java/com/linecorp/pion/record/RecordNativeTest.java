/*
 * Runs the shared lifecycle-forwarding test from NativeLifecycleCase against RecordNative under
 * Robolectric.
 */
package com.linecorp.pion.record;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.NativeLifecycleCase;

@RunWith(RobolectricTestRunner.class)
public class RecordNativeTest extends NativeLifecycleCase {
    public RecordNativeTest() {
        super(RecordNative.class);
    }
}
