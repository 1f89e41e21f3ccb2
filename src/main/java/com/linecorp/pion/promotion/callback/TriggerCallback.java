/*
 * Listener for a trigger request, with one method for the server's reply and one for the error
 * path.
 */
package com.linecorp.pion.promotion.callback;

/**
 * onTriggerMessage carries the server's code and message, also when no promotion is left.
 */
public interface TriggerCallback {

    void onTriggerMessage(int code, String message);

    void onTriggerError(int code, String message);
}
