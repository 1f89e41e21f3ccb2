/*
 * Drives GrowthyManager against a new StubServer per test, reached through the server.url
 * property. The tests check which logs arrive for each login type, trackAllUser flag and logging
 * option. The logs helpers wait for an expected count, then demand that exact count and, when
 * given, the exact order of types. session() runs the usual sequence of start, queued purchase and
 * stop.
 */
package com.linecorp.common.android.growthy;

import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL;
import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE;
import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_ONLY;
import static com.linecorp.common.android.growthy.GrowthyManager.LoginType.BEFORE_LOGIN;
import static com.linecorp.common.android.growthy.GrowthyManager.LoginType.LINE_LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.TimeZone;

import stub.StubServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class GrowthyManagerTest {
    private static final String APP = "sample-app";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Set before any manager is created, so every request in the test goes to this stub.
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static GrowthyManager manager(boolean trackAllUser, GrowthyManager.GrowthyLoggingOption option) {
        // Every manager uses the same app id, so server.logs(APP) collects the logs of all
        // managers in one test.
        return GrowthyManager.initialize(RuntimeEnvironment.getApplication(), APP, GrowthyManager.GrowthyPhase.SANDBOX, trackAllUser, option);
    }

    /** Starts a session of a new manager, queues a purchase and stops. */
    private static GrowthyManager session(boolean trackAllUser, GrowthyManager.GrowthyLoggingOption option, GrowthyManager.LoginType loginType) throws Exception {
        GrowthyManager manager = manager(trackAllUser, option);
        manager.setUserId("user-" + loginType, loginType);
        manager.start();
        // Queued directly on the shared context between start and stop. The expected order START
        // STOP PURCHASE shows that it is sent after the stop log.
        GrowthyOnlineManager.sGrowthyContext.enquePurchaseObject(new JSONObject().put("orderId", "order-1"));
        manager.stop();
        return manager;
    }

    private List<JSONObject> logs(int count) throws Exception {
        // Waits for at least count logs, then asserts exactly count, so an extra log that has
        // arrived by then fails the test.
        Await.until(() -> server.logs(APP).size() >= count);
        assertEquals(count, server.logs(APP).size());
        return server.logs(APP);
    }

    private List<JSONObject> logs(int count, String types) throws Exception {
        List<JSONObject> logs = logs(count);
        StringBuilder all = new StringBuilder();
        for (JSONObject log : logs) {
            all.append(' ').append(log.getString("type"));
        }
        // Types are joined by single spaces in arrival order, for example "START STOP PURCHASE",
        // so order and count are both checked.
        assertEquals(types, all.toString().trim());
        return logs;
    }

    @Test
    public void sessionSendsStartStopAndQueuedPurchases() throws Exception {
        GrowthyManager manager = session(false, PURCHASE_ALL, LINE_LOGIN);
        List<JSONObject> logs = logs(3, "START STOP PURCHASE");
        JSONObject start = logs.get(0);
        assertEquals("user-LINE_LOGIN", start.getString("userId"));
        assertEquals("LINE_LOGIN", start.getString("loginType"));
        assertEquals("gp", start.getString("marketCode"));
        // Session and log ids begin with a session counter: 1- marks the first session, and the
        // restart below gives 2-.
        assertTrue(start.getString("sessionId").startsWith("1-"));
        assertTrue(start.getString("logId").startsWith("1-"));
        // A fresh app has no saved finish time, so this counts as a first run with returnTime 0.
        assertTrue(start.getBoolean("firstExecuted"));
        assertEquals(0, start.getLong("returnTime"));
        assertFalse(start.getBoolean("adIdEnabled"));
        // The purchase log carries the same instanceId as the START log of its session.
        assertEquals(start.getString("instanceId"), logs.get(2).getString("instanceId"));
        assertTrue(logs.get(1).has("playTime"));
        assertEquals("order-1", logs.get(2).getJSONObject("purchase").getString("orderId"));

        manager.start();
        assertTrue(logs(4).get(3).getString("sessionId").startsWith("2-"));
    }

    @Test
    public void loginTypeAndTrackAllUserDecideWhatIsSent() throws Exception {
        // With trackAllUser false, this BEFORE_LOGIN session sends nothing, so the only log is the
        // START that follows switching to LINE_LOGIN.
        GrowthyManager manager = session(false, PURCHASE_ALL, BEFORE_LOGIN);
        manager.setUserId("user-1", LINE_LOGIN);
        manager.start();
        assertEquals("user-1", logs(1, "START").get(0).getString("userId"));

        // With trackAllUser true, BEFORE_LOGIN sessions are sent. Their START is the second of
        // four logs because the earlier manager's START came first.
        session(true, PURCHASE_ALL, BEFORE_LOGIN);
        assertEquals("BEFORE_LOGIN", logs(4, "START START STOP PURCHASE").get(1).getString("loginType"));
    }

    @Test
    public void loggingOptionDecidesWhatIsSent() throws Exception {
        // PURCHASE_ONLY sends the queued purchase but no START or STOP.
        session(false, PURCHASE_ONLY, LINE_LOGIN);
        logs(1, "PURCHASE");

        // PURCHASE_NONE sends START and STOP but drops its queued purchase, and the extra start()
        // adds a second START. The leading PURCHASE belongs to the previous session.
        session(false, PURCHASE_NONE, LINE_LOGIN).start();
        logs(4, "PURCHASE START STOP START");
    }

    @Test
    public void startNeedsUserIdAndIsRefusedTwice() throws Exception {
        GrowthyManager manager = manager(false, PURCHASE_ALL);
        // Refused because no user id has been set yet, so nothing is sent.
        manager.start();
        manager.setUserId("user-1", LINE_LOGIN);
        manager.start();
        // Starting a running session again is refused, so exactly one START and one STOP arrive
        // and the session id still begins with 1-.
        manager.start();
        manager.stop();
        assertTrue(logs(2, "START STOP").get(0).getString("sessionId").startsWith("1-"));
    }

    @Test
    public void returnTimeCountsMinutesSinceSavedFinishTime() throws Exception {
        long now = System.currentTimeMillis();
        // Local-zone epoch seconds (now plus the zone offset), minus 150 seconds, stored as the
        // saved finish time.
        String finish = String.valueOf((now + TimeZone.getDefault().getOffset(now)) / 1000 - 150);
        // commit() writes synchronously, so the value is stored before the manager is initialized.
        RuntimeEnvironment.getApplication().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE)
                .edit().putString("SCC_FinishTime", finish).commit();
        session(false, PURCHASE_ALL, LINE_LOGIN);
        // 150 seconds is 2.5 minutes and is reported as 2, so returnTime counts whole minutes
        // rounded down.
        assertEquals(2, logs(3).get(0).getLong("returnTime"));

        // The first session's stop saved a new finish time, after which the next START has
        // returnTime 1 and firstExecuted false.
        session(false, PURCHASE_ALL, LINE_LOGIN);
        JSONObject start = logs(6).get(3);
        assertEquals(1, start.getLong("returnTime"));
        assertFalse(start.getBoolean("firstExecuted"));
    }

    @Test
    public void sendFailureIsLogged() throws Exception {
        // Binding port 0 picks a free loopback port, and closing it at once leaves that port with
        // no listener, so sending START fails to connect.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("server.url", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        GrowthyManager manager = manager(false, PURCHASE_ALL);
        manager.setUserId("user-1", LINE_LOGIN);
        manager.start();
        // Passes once a log under the ServerCommunicater tag starts with "cannot send log".
        Await.until(() -> ShadowLog.getLogsForTag("ServerCommunicater").stream().anyMatch(log -> log.msg.startsWith("cannot send log")));
    }
}
