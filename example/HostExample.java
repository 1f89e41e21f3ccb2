/*
 * Drives each library through its host-facing entry points in one Robolectric test, in a fixed
 * order. The stub server's url goes into server.url before any library sends, and
 * UnityPlayer.currentActivity is set before the plugins run. Each section waits for its
 * asynchronous result before the next one starts. Messages to Unity are read from the "Unity" log
 * tag, and unitySeen marks how many of them are already printed, so each wait and each print looks
 * only at messages that arrived since. The server stops at the end, once the analytics logs have
 * arrived.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.games.MarketingTracking.LGMarketingTrackingManager;
import com.linecorp.pion.promotion.unity.PromotionBridge;
import com.linecorp.pion.record.RecordNative;
import com.linecorp.pion.record.bridge.VideoBridge;
import com.linecorp.pion.record.interop.VideoBridgeDelegateProxy;
import com.linecorp.pion.share.ShareNative;
import com.linecorp.pion.share.utils.DeviceUtil;
import com.nhn.androidtelephonymanager.AndroidTelephonyManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;

import stub.StubServer;
import testsupport.Await;

/**
 * The example: plays the hosts' part, the app and Unity, under Robolectric. It starts the stub
 * server, points server.url at it, loads the native stand-in, sets UnityPlayer.currentActivity and
 * calls each library's entry points as its host would, printing what came back.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private StubServer server;
    private Activity activity;
    /**
     * Index into the "Unity" log list up to which messages have been printed; only printUnity
     * advances it, and awaitUnity searches past it.
     */
    private int unitySeen;

    @Test
    public void run() throws Exception {
        server = StubServer.start();
        // Set before any library call: ServerCommunicater reads server.url on every send, so the
        // analytics logs reach the stub server instead of the phase host.
        System.setProperty("server.url", server.url());
        // System.load needs an absolute path, taken here from the native.library property, and
        // throws when the file cannot be loaded.
        System.load(System.getProperty("native.library"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugins and bridges below run with this as the current activity, so it is set before
        // any of them is called.
        UnityPlayer.currentActivity = activity;
        telephony();
        shareAndRecordNative();
        // Granted only from here on: the plugin calls above run without these permissions, and the
        // VideoBridge and DeviceUtil calls below run with them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        videoBridge();
        // Registers the provider under the media authority, so content queries to MediaStore URIs
        // reach it; it must come before the DeviceUtil lookups.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The provider has a row only for CLIP, so this lookup and the next one show the found and
        // the not-found case.
        System.out.println("share DeviceUtil: permission " + DeviceUtil.checkAccessPermission(activity) + ", media uri "
                + DeviceUtil.searchFilePathFromContentResolver(activity, MediaStoreProvider.CLIP, "video/mp4"));
        System.out.println("share DeviceUtil: /sdcard/Movies/missing.mp4 media uri "
                + DeviceUtil.searchFilePathFromContentResolver(activity, "/sdcard/Movies/missing.mp4", "video/mp4"));
        tracking();
        promotion();
        analytics();
        server.stop();
    }

    private void telephony() {
        AndroidTelephonyManager telephony = AndroidTelephonyManager.instance();
        telephony.setContext(activity);
        // Sets the SIM country that the TelephonyManager reports, before GetCountryCode runs.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        telephony.GetCountryCode();
        telephony.SendToast("Hello from Unity");
        // Runs the tasks queued on the main looper, so a toast posted through a Handler exists
        // before its text is read.
        ShadowLooper.idleMainLooper();
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
        printUnity();
    }

    /** Drives ShareNative and RecordNative as the native side does: through JNI, here reflection. */
    private void shareAndRecordNative() throws Exception {
        for (Class<?> plugin : new Class<?>[] {ShareNative.class, RecordNative.class}) {
            // runOnUiThread and setStarted are not public, so getDeclaredMethod finds them and
            // setAccessible lets invoke call them; the null target works in every invoke because
            // these methods are static.
            Method runOnUiThread = plugin.getDeclaredMethod("runOnUiThread", long.class);
            Method setStarted = plugin.getDeclaredMethod("setStarted", boolean.class);
            runOnUiThread.setAccessible(true);
            setStarted.setAccessible(true);
            runOnUiThread.invoke(null, 42L);
            setStarted.invoke(null, true);
            // setActivity comes before the lifecycle calls, which then follow an activity's order:
            // resume, pause, result, trim.
            plugin.getMethod("setActivity", Activity.class).invoke(null, activity);
            plugin.getMethod("onResume").invoke(null);
            // Lets tasks that onResume posted to the main looper run before onPause.
            ShadowLooper.idleMainLooper();
            plugin.getMethod("onPause").invoke(null);
            // The result Intent is null, as when an activity returns no data.
            plugin.getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(null, 1, Activity.RESULT_OK, null);
            plugin.getMethod("onTrimMemory", int.class).invoke(null, 20);
            printUnity();
        }
    }

    /** Answers the screen-capture consent as the system does: with the projection binder in the result's extras. */
    private void videoBridge() throws InterruptedException {
        VideoBridge bridge = new VideoBridge("HostExample", activity);
        System.out.println("VideoBridge initialize: " + bridge.initialize(new VideoBridgeDelegateProxy(1)));
        System.out.println("VideoBridge start (asks for consent): " + bridge.start(0, null, null));
        Bundle consent = new Bundle();
        consent.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        System.out.println("VideoBridge recording: " + bridge.recording(Activity.RESULT_OK, new Intent().putExtras(consent)));
        // Waits for the start message before calling stop, so stop is called only once the start
        // has been reported.
        awaitUnity("nativeOnRecordStart 1 0 0");
        System.out.println("VideoBridge stop: " + bridge.stop(false));
        awaitUnity("nativeOnRecordStop 1 0 0");
        // release comes after the stop message, and printUnity then shows anything release sent.
        bridge.release();
        printUnity();
    }

    private void tracking() throws Exception {
        Context app = activity.getApplicationContext();
        // A lambda can only capture effectively final locals, so the callbacks write their lines
        // into this array; each slot stays null until its callback has run.
        String[] out = new String[2];
        LGMarketingTrackingManager tracking = LGMarketingTrackingManager.getInstance();
        tracking.initialize(app, "sample-app", "RELEASE", "example-user", "1.0",
                Collections.singletonMap("wrapperName", "HostExample"),
                error -> out[0] = "tracking install: " + (error == null ? "ok" : error),
                (params, error) -> out[1] = "tracking ack: " + params + " error=" + error);
        // Sent right after initialize: the manager's single worker thread runs the install request
        // first and this ack after it.
        tracking.sendTrackingLinkAck(app, Uri.parse("game://open?trackingLinkId=link-spring"));
        Await.until(() -> out[0] != null && out[1] != null);
        System.out.println(out[0]);
        System.out.println(out[1]);
        System.out.println("acknowledgements of link-spring: " + server.acknowledgements("link-spring"));
    }

    private void promotion() throws Exception {
        PromotionBridge.initialize("sample-app", "1.0.0", "unity-user", "RELEASE", 1, 2);
        awaitUnity("sendInitializeSuccessMessage");
        PromotionBridge.getPromotionStatus("spring-sale", "unity-user", 3);
        awaitUnity("sendPromotionStatusSuccessMessage");
        PromotionBridge.triggerChannel("spring-sale", "unity-user", 4);
        // Both triggerChannel calls use the same channel and user, so only their keys, 4 and 5,
        // tell their messages apart; each wait looks only at messages that came after the previous
        // one.
        awaitUnity("\"key\":4");
        PromotionBridge.triggerChannel("spring-sale", "unity-user", 5);
        awaitUnity("\"key\":5");
        System.out.println("registerUIConfiguration: "
                + PromotionBridge.registerUIConfiguration("{\"orientation\":\"LANDSCAPE\",\"frameType\":\"FULL_BOARD\"}"));
        System.out.println("registerWebUIEventHandlerClass: "
                + PromotionBridge.registerWebUIEventHandlerClass("com.example.NoSuchHandler"));
        PromotionBridge.sendTrackingToken("token-1");
        // The token reaches the server asynchronously, so this polls until the server holds
        // token-1 for this app and user.
        Await.until(() -> "token-1".equals(server.token("sample-app", "unity-user")));
        System.out.println("tracking token stored by the server: " + server.token("sample-app", "unity-user"));
        PromotionBridge.sendTrackingDeeplink("sampleapp://promo?trackingLinkId=link-friend");
        awaitUnity("deeplinkSuccessMessage");
    }

    private void analytics() throws Exception {
        // Uses the SANDBOX phase, but the server.url set in run sends the logs to the stub server.
        GrowthyManager growthy = GrowthyManager.initialize(activity, "sample-app",
                GrowthyManager.GrowthyPhase.SANDBOX, false, GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL);
        // Set before start, because the START log's user fields are read at the moment the event
        // is posted.
        growthy.setUserId("user-1", GrowthyManager.LoginType.LINE_LOGIN);
        growthy.start();
        growthy.stop();
        // start and stop each post one log, which is sent on a background executor, so this waits
        // until the server holds at least two logs for sample-app.
        Await.until(() -> server.logs("sample-app").size() >= 2);
        for (JSONObject log : server.logs("sample-app")) {
            System.out.println("analytics log recorded: " + log);
        }
    }

    /** Waits for a message to Unity that contains the text, printing every new message. */
    private void awaitUnity(String text) throws InterruptedException {
        // Searches only the messages after unitySeen, so a match in an earlier message cannot end
        // this wait; e.g. the second triggerChannel wait needs a new message with "key":5.
        Await.until(() -> ShadowLog.getLogsForTag("Unity").stream().skip(unitySeen).anyMatch(log -> log.msg.contains(text)));
        printUnity();
    }

    private void printUnity() {
        // Prints the messages from unitySeen to the end of the list, then moves unitySeen to the
        // list's size.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Unity").subList(unitySeen, ShadowLog.getLogsForTag("Unity").size())) {
            System.out.println("to Unity: " + log.msg);
        }
        unitySeen = ShadowLog.getLogsForTag("Unity").size();
    }

    /** The host's media store, which Robolectric has none of: it holds one video, CLIP, as _ID 7. */
    public static class MediaStoreProvider extends ContentProvider {
        static final String CLIP = "/sdcard/Movies/clip.mp4";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns; the row below has one
            // value, so the projection must name exactly one column, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the exact selection "DATA = ?" with CLIP as its argument yields a row. The &&
            // keeps args[0] from being read for any other selection, so other queries return an
            // empty cursor.
            if ((MediaStore.MediaColumns.DATA + " = ?").equals(selection) && CLIP.equals(args[0])) {
                cursor.addRow(new Object[] {7});
            }
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded; the other operations do nothing, since
         * the lookups only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
