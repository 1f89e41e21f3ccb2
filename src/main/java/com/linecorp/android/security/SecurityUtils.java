/*
 * Produces short random URL-safe tokens from one shared SecureRandom, and returns a fixed masking
 * string.
 */
package com.linecorp.android.security;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.security.SecureRandom;

public final class SecurityUtils {
    private static final SecureRandom secureRandom = new SecureRandom();

    @NonNull
    public static String createRandomString() {
        // Eight random bytes encode to 11 characters, because 64 bits need 11 six-bit Base64
        // digits once padding is dropped.
        byte[] bytes = new byte[8];
        secureRandom.nextBytes(bytes);

        // URL-safe Base64 on a single line, without padding characters.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static Object hideIfNotDebug() {
        return "#####";
    }
}
