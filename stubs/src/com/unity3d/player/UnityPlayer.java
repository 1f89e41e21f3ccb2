package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player class, which the Unity engine gives its Android plugins: the
 * activity Unity runs in, and the message channel to Unity's game objects. A message is written
 * to the log under tag "Unity" as "gameObject.method message".
 */
public class UnityPlayer {
    /**
     * Null unless a test sets it; Unity sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
