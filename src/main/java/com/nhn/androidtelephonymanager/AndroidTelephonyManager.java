/*
 * Bridges a Unity game to Android telephony and toasts through one shared instance. That instance
 * holds a Context, which must be set with setContext before GetCountryCode or SendToast is called.
 * The country code is not returned; it is sent as a message to the Unity object "SDKManager".
 */
package com.nhn.androidtelephonymanager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AndroidTelephonyManager {

    private Context unityContext;
    private static AndroidTelephonyManager nativeTelephonyManager;

    public AndroidTelephonyManager() {
        // Each construction replaces the shared instance, so instance() returns the most recently
        // constructed object.
        nativeTelephonyManager = this;
    }

    public static AndroidTelephonyManager instance() {
        if (nativeTelephonyManager == null) {
            nativeTelephonyManager = new AndroidTelephonyManager();
        }
        return nativeTelephonyManager;
    }

    public void setContext(Context context) {
        this.unityContext = context;
    }

    public void GetCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) this.unityContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The listed SIM states send an empty string; any other state, including ready or PIN
        // required, sends the SIM's country ISO code.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR:
            case TelephonyManager.SIM_STATE_CARD_RESTRICTED:
                UnityPlayer.UnitySendMessage("SDKManager", "ReceiveCountryCode", "");
                break;
            default:
                UnityPlayer.UnitySendMessage("SDKManager", "ReceiveCountryCode", telephonyManager.getSimCountryIso());
        }

    }

    public void SendToast(String message) {
        // The toast shows for the long duration in the stored context.
        Toast.makeText(this.unityContext, message, Toast.LENGTH_LONG)
                .show();
    }
}
