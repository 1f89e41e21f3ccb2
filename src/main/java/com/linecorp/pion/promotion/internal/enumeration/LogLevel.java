/*
 * Severity attached to logs sent by NeloService; its name is sent as the level field.
 */
package com.linecorp.pion.promotion.internal.enumeration;

public enum LogLevel {
    ERROR
}
