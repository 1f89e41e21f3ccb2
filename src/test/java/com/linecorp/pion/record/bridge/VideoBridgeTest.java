/*
 * Drives VideoBridge through initialize, screen-capture consent, start, stop and release, checking
 * the integer code each call returns. Consent is simulated by reading the request code the bridge
 * started an activity with, then passing a result code and an intent to recording. Callbacks made
 * on background threads are seen as Unity log messages, awaited with Await and drained with
 * UnityLog.
 */
package com.linecorp.pion.record.bridge;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;

import com.linecorp.pion.record.interop.VideoBridgeDelegateProxy;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import testsupport.Await;
import testsupport.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class VideoBridgeTest {
    private Activity activity;
    /**
     * The 5 given here comes back as the first number of each callback message, as in
     * nativeOnRecordStart 5 0 0.
     */
    private final VideoBridgeDelegateProxy proxy = new VideoBridgeDelegateProxy(5);

    @Before
    public void setUp() {
        System.load(System.getProperty("native.library"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private VideoBridge bridge() {
        return new VideoBridge("Rec", activity);
    }

    private int consentRequestCode() {
        return shadowOf(activity).getNextStartedActivityForResult().requestCode;
    }

    private Intent consentGranted() {
        Bundle projection = new Bundle();
        // An intent with a binder under this extra is accepted with 0 below, while the empty
        // intents in codesFollowConsentAndState get error codes.
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        return new Intent().putExtras(projection);
    }

    private void awaitProxy(String call) throws InterruptedException {
        // Waits for any Native. message, then requires the whole remaining log to be exactly this
        // one call, so an extra callback also fails the test.
        Await.until(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.startsWith("Native.")));
        assertEquals(List.of("Native.VideoBridgeDelegateProxy." + call), UnityLog.take());
    }

    @Test
    public void initializeNeedsCallbackPermissionAndActivity() {
        // A null proxy is refused with 14 even with the permission granted, and a denied
        // permission gives 1.
        assertEquals(14, bridge().initialize(null));
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        assertEquals(1, bridge().initialize(proxy));
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        VideoBridge bridge = bridge();
        assertEquals(0, bridge.initialize(proxy));
        bridge.release();
        // A released bridge refuses to initialize again and returns 15.
        assertEquals(15, bridge.initialize(proxy));
    }

    @Test
    public void codesFollowConsentAndState() {
        VideoBridge bridge = bridge();
        // Before initialize, stop gives 3; once initialized but not started, it gives 5.
        assertEquals(3, bridge.stop(true));
        assertEquals(0, bridge.initialize(proxy));
        assertEquals(5, bridge.stop(true));
        assertEquals(0, bridge.start(0, null, null));
        // start with 0 launches the consent screen under request code 28818, while start with 41
        // below uses 41 itself.
        assertEquals(28818, consentRequestCode());
        // A second start while the consent result is still outstanding gives 7.
        assertEquals(7, bridge.start(0, null, null));
        assertEquals(2, bridge.recording(Activity.RESULT_CANCELED, null));
        assertEquals(6, bridge.recording(Activity.RESULT_OK, new Intent()));
        assertEquals(0, bridge.start(41, null, null));
        assertEquals(41, consentRequestCode());
        assertEquals(9, bridge.recording(Activity.RESULT_OK, new Intent()));
        assertEquals(0, bridge.start(0, null, null));
        assertEquals(6, bridge.stop(true));
        assertEquals(8, bridge.start(0, null, null));
        bridge.release();
    }

    @Test
    @Config(qualifiers = "land")
    public void recordsLandscapeAndStopsThroughTheProxy() throws Exception {
        VideoBridge bridge = bridge();
        bridge.initialize(proxy);
        bridge.start(0, null, null);
        assertEquals(0, bridge.recording(Activity.RESULT_OK, consentGranted()));
        awaitProxy("nativeOnRecordStart 5 0 0");
        // Reads the private recorder by reflection so its shadow can report the 854 by 480 size
        // chosen for a landscape activity.
        Field field = VideoBridge.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(bridge));
        assertEquals(854, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(0, bridge.stop(false));
        awaitProxy("nativeOnRecordStop 5 0 0");
        bridge.release();
    }

    @Test
    public void stopBeforeTheRecordingTaskRunsEndsTheRecording() throws Exception {
        VideoBridge bridge = bridge();
        bridge.initialize(proxy);
        bridge.start(0, null, null);
        Field field = VideoBridge.class.getDeclaredField("workerHandlerThread");
        field.setAccessible(true);
        ShadowLooper worker = shadowOf(((HandlerThread) field.get(bridge)).getLooper());
        // With the worker looper paused, the task that recording queues stays pending until after
        // stop, so that order can be tested.
        worker.pause();
        UnityLog.take();
        assertEquals(0, bridge.recording(Activity.RESULT_OK, consentGranted()));
        assertEquals(0, bridge.stop(true));
        worker.idle();
        worker.unPause();
        // The late task must send no callback, and stop then gives 5, the same as for an
        // initialized bridge that never started.
        assertEquals(List.of(), UnityLog.take());
        assertEquals(5, bridge.stop(true));
        bridge.release();
    }
}
