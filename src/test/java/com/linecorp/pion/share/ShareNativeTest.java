/*
 * Runs the test cases inherited from NativeLifecycleCase under the Robolectric runner, passing
 * ShareNative's class to the base constructor.
 */
package com.linecorp.pion.share;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.NativeLifecycleCase;

@RunWith(RobolectricTestRunner.class)
public class ShareNativeTest extends NativeLifecycleCase {
    public ShareNativeTest() {
        super(ShareNative.class);
    }
}
