/*
 * Runs the promotion SDK end to end under Robolectric, through both PromotionManager and the
 * PromotionBridge entry points, against one StubServer shared by the whole class. Each helper
 * calls an asynchronous API, records its callback as a short string and waits for it, so a test
 * reads as a list of expected strings. Setup builds a new activity, points
 * UnityPlayer.currentActivity at it and picks a random user. The server and the manager singleton
 * persist across tests.
 */
package com.linecorp.pion.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionStatusCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.unity.PromotionBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest {
    private static StubServer server;
    private static String url;
    /**
     * The same singleton in every test, so state such as initialization carries over; each test
     * initializes again where it needs to.
     */
    private final PromotionManager manager = PromotionManager.sharedInstance();
    private Activity activity;
    private String user;

    /**
     * Registered by class name in triggerShowsPageUntilLimit. last is static so the test can read
     * it without holding the instance.
     */
    public static class Events {
        static String last;

        public void onEvent(String name, String data) {
            last = name + ":" + data;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        url = server.url();
    }

    @Before
    public void setUp() {
        // Reset for each test because one test points it at a closed port partway through.
        System.setProperty("server.url", url);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // A random user per test makes the server's per-user remaining counts start fresh, which
        // triggerShowsPageUntilLimit relies on.
        user = UUID.randomUUID().toString();
    }

    private String init(String appId, String userKey) throws Exception {
        String[] out = new String[1];
        // Success maps to "ok" and any error to "error <code>", for example "error 102" for bad
        // input.
        manager.initialize(activity, appId, "1.0", userKey, Promotion.Phase.RELEASE, new InitializeCallback() {
            public void onInitializeSuccess() {
                out[0] = "ok";
            }

            public void onInitializeError(int code, String message) {
                out[0] = "error " + code;
            }
        });
        Await.until(() -> out[0] != null);
        return out[0];
    }

    private String status(String templateId) throws Exception {
        String[] out = new String[1];
        manager.getPromotionStatus(activity, templateId, user, new PromotionStatusCallback() {
            public void onSuccess(PromotionStatus s) {
                out[0] = s.isAvailable() + " " + s.getRemainingCount();
            }

            public void onError(int code, String message) {
                out[0] = "error " + code;
            }
        });
        Await.until(() -> out[0] != null);
        return out[0];
    }

    private String trigger(String templateId) throws Exception {
        String[] out = new String[1];
        manager.triggerChannel(activity, templateId, user, new TriggerCallback() {
            public void onTriggerMessage(int code, String message) {
                out[0] = code + " " + message;
            }

            public void onTriggerError(int code, String message) {
                out[0] = "error " + code;
            }
        });
        Await.until(() -> out[0] != null);
        return out[0];
    }

    private WebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the latest dialog, so it is meaningful only right after the trigger that opened a
        // page.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private double ratio() {
        WindowManager.LayoutParams p = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // Width over height of the dialog window, compared with Promotion's ratio constants at a
        // tolerance of 0.02.
        return (double) p.width / p.height;
    }

    private String unity(String method, int key) throws Exception {
        // Bridge results show up as Unity-tag log lines: the method name, a space, then the JSON.
        // This returns the text after the first space of a matching line.
        String prefix = "LineCorpPionPromotionUnitySDK." + method + " {\"key\":" + key;
        String[] out = new String[1];
        Await.until(() -> {
            ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.startsWith(prefix))
                    .forEach(l -> out[0] = l.msg.substring(l.msg.indexOf(' ') + 1));
            return out[0] != null;
        });
        return out[0];
    }

    @Test
    public void initializeSendsDeviceFieldsAndFailsOnBadInput() throws Exception {
        assertEquals("ok", init("sample-app", user));
        assertTrue(manager.isInitialized());
        String sent = server.received("/v1/init").toString();
        assertTrue(sent.contains(user) && sent.contains("\"platformVersion\":\"35\"") && sent.contains("\"model\""));

        // An empty user key fails with 102 without reaching the server, as the unchanged request
        // count shows. An unknown app id also gives 102.
        int requests = server.received("/v1/init").size();
        assertEquals("error 102", init("sample-app", ""));
        assertEquals(requests, server.received("/v1/init").size());
        assertEquals("error 102", init("unknown-app", user));
        // The try closes the socket at once, leaving a port with no listener, so initialize cannot
        // connect and reports 100.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals("error 100", init("sample-app", user));
        System.setProperty("server.url", url);

        // After the failed initialize the manager is no longer initialized, so status and trigger
        // both refuse with 103.
        assertFalse(manager.isInitialized());
        assertEquals("error 103", status("welcome"));
        assertEquals("error 103", trigger("welcome"));
    }

    @Test
    public void triggerShowsPageUntilLimit() throws Exception {
        assertEquals("ok", init("sample-app", user));
        assertEquals(PromotionBridge.registerWebUIEventHandlerClass(Events.class.getName()),
                "{\"success\":true,\"message\":\"WebUIEventHandler successfully registered\"}");
        // The fresh user starts with two shows left for welcome.
        assertEquals("true 2", status("welcome"));

        // BOARD in portrait gives the window the WIDTH_HEIGHT_RATIO checked below.
        manager.registerUIConfiguration(activity, "{\"orientation\":\"PORTRAIT\",\"frameType\":\"BOARD\"}");
        // Code 0 with the count: one show used and one left.
        assertEquals("0 promotion shown, 1 left", trigger("welcome"));
        assertEquals(url + "/page/welcome", shadowOf(page()).getLastLoadedUrl());
        assertEquals(Promotion.WIDTH_HEIGHT_RATIO, ratio(), 0.02);
        ((WebUIEventHandler) shadowOf(page()).getJavascriptInterface("PionPromotion")).onEvent("close", "{}");
        // The close event, sent through the page's PionPromotion JavaScript interface, reaches
        // Events via the registered handler.
        assertEquals("close:{}", Events.last);
        assertEquals("true 1", status("welcome"));

        // LANDSCAPE gives the window LANDSCAPE_WIDTH_HEIGHT_RATIO, and this show uses the last one
        // for welcome.
        manager.registerUIConfiguration(activity, "{\"orientation\":\"LANDSCAPE\"}");
        assertEquals("0 promotion shown, 0 left", trigger("welcome"));
        assertEquals(Promotion.LANDSCAPE_WIDTH_HEIGHT_RATIO, ratio(), 0.02);
        // spring-sale keeps its own count, and FULL_BOARD stretches the window width to
        // MATCH_PARENT.
        manager.registerUIConfiguration(activity, "{\"frameType\":\"FULL_BOARD\"}");
        assertEquals("0 promotion shown, 0 left", trigger("spring-sale"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);

        Dialog shown = ShadowDialog.getLatestDialog();
        // With none left, the trigger answers code 1 and opens no dialog, as the unchanged latest
        // dialog shows.
        assertEquals("1 no promotion left for this user", trigger("welcome"));
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals("false 0", status("welcome"));
        // An unknown template id counts as an invalid parameter, 102.
        assertEquals("error 102", status("no-such-template"));
    }

    @Test
    public void uiConfigurationAndHandlerClass() throws Exception {
        // Builds a temporary APK holding assets/layout.json and loads it into a new AssetManager
        // through addAssetPath, so registerUIConfigurationFile reads a real asset through
        // getAssets.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/layout.json"));
            zip.write("{\"frameType\":\"FULL_BOARD\"}".getBytes());
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        manager.registerUIConfigurationFile(new ContextWrapper(activity) {
            public AssetManager getAssets() {
                return assets;
            }
        }, "layout.json");
        // The file sets only frameType, checked directly on the shared LayoutConfigurationManager.
        assertEquals(Promotion.FrameType.FULL_BOARD, LayoutConfigurationManager.sharedInstance().getFrameType());

        String ok = "{\"success\":true,\"message\":\"[SUCCESS] Load LayoutConfiguration Success\"}";
        // Bridge calls answer with JSON holding success and message. A failure's message is the
        // ConfigurationException text, for example "unknown frameType: HUGE".
        assertEquals(ok, PromotionBridge.registerUIConfiguration("{\"orientation\":\"LANDSCAPE\",\"frameType\":\"POSTER\"}"));
        assertEquals("{\"success\":false,\"message\":\"unknown frameType: HUGE\"}",
                PromotionBridge.registerUIConfiguration("{\"frameType\":\"HUGE\"}"));
        // The same failure is also posted to the server's /_store endpoint.
        Await.until(() -> server.received("/_store").toString().contains("unknown frameType: HUGE"));
        // Unparsable JSON gives the invalid JSON message, and a missing asset's message names the
        // file.
        assertTrue(PromotionBridge.registerUIConfiguration("{orientation").contains("invalid JSON"));
        assertTrue(PromotionBridge.registerUIConfigurationFile("missing.json").contains("missing.json"));
        try {
            // Through PromotionManager, a missing file throws ConfigurationException instead of
            // returning JSON.
            manager.registerUIConfigurationFile(activity, "missing.json");
            throw new AssertionError();
        } catch (ConfigurationException expected) {
        }
        // A class that does not exist and one with no public onEvent are both refused with success
        // false.
        assertEquals("{\"success\":false,\"message\":\"class not found: no.Such\"}",
                PromotionBridge.registerWebUIEventHandlerClass("no.Such"));
        assertTrue(PromotionBridge.registerWebUIEventHandlerClass("java.lang.Object").contains("no public onEvent"));
    }

    @Test
    public void bridgeRelaysResultsAsJson() throws Exception {
        // The key 7 is echoed back in the JSON of the resulting Unity message.
        PromotionBridge.initialize("sample-app", "1.0", user, "RELEASE", 7, -1);
        assertEquals("{\"key\":7}", unity("sendInitializeSuccessMessage", 7));
        PromotionBridge.getPromotionStatus("spring-sale", user, 8);
        // Status results nest templateId, available and remainingCount under value, next to the
        // key.
        assertEquals("{\"key\":8,\"value\":{\"templateId\":\"spring-sale\",\"available\":true,\"remainingCount\":1}}",
                unity("sendPromotionStatusSuccessMessage", 8));
        PromotionBridge.triggerChannel("nope", user, 9);
        assertEquals("{\"key\":9,\"code\":102,\"message\":\"invalid parameter\"}", unity("sendTriggerErrorMessage", 9));
        // Polls until the server has stored this token for the app and user.
        PromotionBridge.sendTrackingToken("token-" + user);
        Await.until(() -> ("token-" + user).equals(server.token("sample-app", user)));

        // An empty app id fails through the error message, carrying the new key 10.
        PromotionBridge.initialize("", "1.0", user, "RELEASE", 10, -1);
        assertEquals("{\"key\":10,\"code\":102,\"message\":\"invalid parameter\"}", unity("sendInitializeErrorMessage", 10));
    }
}
