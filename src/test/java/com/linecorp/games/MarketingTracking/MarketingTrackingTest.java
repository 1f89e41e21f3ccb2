/*
 * Exercises install registration through LGMarketingTrackingManager, deeplink acknowledgement
 * through TrackitServiceImpl and host selection in LGMarketingServerInfo, all against a StubServer
 * reached through server.url. The helpers copy the initialize callback's tracking ids and Result
 * into fields. ackCode clears the Result and waits for the callback, so each deeplink yields one
 * fresh code. One test swaps in a JDK HttpServer whose reply status and body are set per call.
 */
package com.linecorp.games.MarketingTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.linecorp.games.MarketingTracking.data.MKTError;
import com.linecorp.games.MarketingTracking.internal.data.LGMarketingServerInfo;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.external.TrackitServiceImpl;
import com.linecorp.pion.promotion.internal.model.Result;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import stub.StubServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class MarketingTrackingTest {
    private final TrackitServiceImpl service = new TrackitServiceImpl();
    private StubServer stub;
    private String[] ids;
    private Result<String> result;
    private int fakeStatus;
    private String fakeBody;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        System.setProperty("server.url", stub.url());
    }

    @After
    public void tearDown() {
        stub.stop();
        // Cleared so that later tests in the same JVM do not inherit this stub's address.
        System.clearProperty("server.url");
    }

    private void init(String userKey) throws Exception {
        service.initialize(RuntimeEnvironment.getApplication(), "sample-app", Promotion.Phase.BETA, userKey, "1.0", "2.0.0",
                (trackingId, trackingLinkId, r) -> {
                    ids = new String[]{trackingId, trackingLinkId};
                    result = r;
                });
    }

    private int ackCode(String deeplink) throws Exception {
        // Reset first so that the wait below ends only on the callback for this deeplink.
        result = null;
        service.sendTrackingDeeplink(RuntimeEnvironment.getApplication(), Uri.parse(deeplink));
        Await.until(() -> result != null);
        return result.getCode();
    }

    private MKTError initManager(String userKey) throws Exception {
        MKTError[] error = new MKTError[1];
        boolean[] done = new boolean[1];
        LGMarketingTrackingManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "sample-app", "BETA",
                userKey, "1.0", new HashMap<>(), e -> {
                    error[0] = e;
                    done[0] = true;
                }, null);
        Await.until(() -> done[0]);
        return error[0];
    }

    @Test
    public void initializeRegistersInstall() throws Exception {
        assertNull(initManager("user-a"));
        JSONObject install = stub.received("/v1/install").get(0);
        // All four fields are checked in one string, with the phase sent as store. adId is JSON
        // null in this environment.
        assertEquals("sample-app/BETA/user-a/1.0", install.getString("appId") + "/" + install.getString("store")
                + "/" + install.getString("userKey") + "/" + install.getString("appVersion"));
        assertTrue(install.isNull("adId"));

        // An empty user key fails with InvalidParameter before any request is made, so the install
        // count stays at one.
        assertEquals(MKTError.ErrorCode.InvalidParameter, initManager("").getCode());
        assertEquals(1, stub.received("/v1/install").size());
    }

    @Test
    public void acknowledgesSeededLinkThroughTrackitService() throws Exception {
        init("user-b");
        // Code 0 is success: the seeded link gives tracking id trk-1 and a param containing
        // campaign=spring.
        assertEquals(0, ackCode("game://open?trackingLinkId=link-spring"));
        assertTrue(result.getSuccess());
        assertEquals("trk-1", ids[0]);
        assertEquals("link-spring", ids[1]);
        assertTrue(result.getParam(), result.getParam().contains("campaign=spring"));
        assertEquals(1, stub.acknowledgements("link-spring"));
        JSONObject ack = stub.received("/v1/ack").get(0);
        assertEquals("user-b game://open?trackingLinkId=link-spring", ack.getString("userKey") + " " + ack.getString("deeplink"));
        // The install metadata is a JSON string nested in the request, naming PROMOTION_SDK as the
        // wrapper.
        assertEquals("PROMOTION_SDK", new JSONObject(stub.received("/v1/install").get(0).getString("metadata")).getString("wrapperName"));
    }

    @Test
    public void acknowledgementErrorsMapToPromotionCodes() throws Exception {
        init("user-c");
        // 200 means the server does not know the link id, yet the id still reaches the callback.
        assertEquals(200, ackCode("game://open?trackingLinkId=link-unknown"));
        assertEquals("link-unknown", ids[1]);
        // 201 means the deeplink has no trackingLinkId, so the callback's link id is null.
        assertEquals(201, ackCode("game://open?campaign=spring"));
        assertNull(ids[1]);

        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Replies with whatever fakeStatus and fakeBody hold when each request arrives, so the
        // assertions below can change them between calls.
        fake.createContext("/", exchange -> {
            byte[] bytes = fakeBody.getBytes();
            exchange.sendResponseHeaders(fakeStatus, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        System.setProperty("server.url", "http://127.0.0.1:" + fake.getAddress().getPort());
        String link = "game://open?trackingLinkId=link-spring";
        fakeStatus = 500;
        fakeBody = "{}";
        // An HTTP 500 reply maps to 101.
        assertEquals(101, ackCode(link));
        fakeStatus = 200;
        // A 200 reply whose body is an empty object maps to 202, and so does an unparsable body.
        assertEquals(202, ackCode(link));
        fakeBody = "not json";
        assertEquals(202, ackCode(link));
        assertEquals("link-spring", ids[1]);
        fake.stop(0);

        int port;
        // The socket closes on leaving the try, so the port has no listener and the
        // acknowledgement fails to connect, giving 100.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        assertEquals(100, ackCode(link));

        // Re-initializing with an empty user key makes the next acknowledgement fail with 102.
        init("");
        assertEquals(102, ackCode(link));
    }

    @Test
    public void serverHostPerStoreAndServerUrl() {
        LGMarketingServerInfo info = LGMarketingServerInfo.getInstance();
        // With server.url set, the tracking host is that URL for any phase, and the log host
        // appends /_store.
        assertEquals(stub.url(), info.getServerHost(LGMarketingServerInfo.SERVER_TYPE.TRACKING, "ALPHA"));
        assertEquals(stub.url() + "/_store", info.getNeloHost());
        System.clearProperty("server.url");
        // Without the property, each phase gets its own host built from its lowercase name,
        // checked across all Promotion.Phase values.
        for (Promotion.Phase phase : Promotion.Phase.values()) {
            assertEquals("https://" + phase.name().toLowerCase() + ".metrics.example",
                    info.getServerHost(LGMarketingServerInfo.SERVER_TYPE.TRACKING, phase.toString()));
        }
        assertEquals("https://logs.collector.example/_store", info.getNeloHost());
    }
}
