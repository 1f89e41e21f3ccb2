/*
 * A checked exception, so every caller of initialize must catch or declare it.
 */
package com.linecorp.games.MarketingTracking.internal.exception;

/**
 * Thrown when a library that MarketingTracking needs is not on the class path.
 */
public class LibraryNotFoundException extends Exception {
    public LibraryNotFoundException(String message) {
        super(message);
    }
}
