package com.linecorp.android.security.encryption;

import android.support.annotation.Nullable;

/**
 * This unchecked exception will be thrown when unexpected errors occur during handling encrypted data.
 *
 */
public final class EncryptionException extends RuntimeException {

    /**
     * Either constructor may be given null; the message or the cause is then simply absent.
     */
    public EncryptionException(@Nullable final String message) {
        super(message);
    }

    public EncryptionException(@Nullable final Throwable cause) {
        super(cause);
    }
}
