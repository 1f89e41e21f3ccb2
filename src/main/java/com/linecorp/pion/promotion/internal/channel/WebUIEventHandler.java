/*
 * Event sink that takes an event name and its data, both as strings.
 */
package com.linecorp.pion.promotion.internal.channel;

/**
 * Receives the events of the promotion page.
 */
public interface WebUIEventHandler {

    void onEvent(String name, String data);
}
