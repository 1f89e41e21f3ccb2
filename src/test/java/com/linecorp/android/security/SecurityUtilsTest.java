/*
 * Checks that createRandomString gives 11 URL-safe characters that differ between calls, and that
 * hideIfNotDebug returns five hash marks here.
 */
package com.linecorp.android.security;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {
    @Test
    public void randomStringIsElevenUrlSafeCharsAndFresh() {
        String first = SecurityUtils.createRandomString();
        assertTrue(first, first.matches("[A-Za-z0-9_-]{11}"));
        // With 64 symbols over 11 places, a chance match that fails this check is negligible.
        assertNotEquals(first, SecurityUtils.createRandomString());
    }

    @Test
    public void hidesValue() {
        assertEquals("#####", SecurityUtils.hideIfNotDebug());
    }
}
