/*
 * Checks that AndroidTelephonyManager sends the SIM country to Unity with a value only when the
 * SIM is ready, and that it shows long toasts. Robolectric's telephony and toast shadows stand in
 * for the device, and the Unity log captures what is sent.
 */
package com.nhn.androidtelephonymanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import testsupport.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidTelephonyManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AndroidTelephonyManager manager = AndroidTelephonyManager.instance();

    @Test
    public void sendsSimCountryOnlyForUsableSim() {
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimCountryIso("jp");
        manager.setContext(context);
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        manager.GetCountryCode();
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        manager.GetCountryCode();
        // An absent SIM still sends ReceiveCountryCode, but with an empty message; only the ready
        // SIM sends jp.
        assertEquals(List.of("SDKManager.ReceiveCountryCode ", "SDKManager.ReceiveCountryCode jp"), UnityLog.take());
    }

    @Test
    public void showsToast() {
        manager.setContext(context);
        manager.SendToast("hello");
        // Idling the main looper runs any work posted so far, so the toast is in place before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
