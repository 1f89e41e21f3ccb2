/*
 * Reports an app install and tracking-link acknowledgements to the tracking server through one
 * process-wide instance. initialize stores appId, store, userKey and the deeplink callback, then
 * sends the install. sendTrackingLinkAck reads those fields, so it needs a successful initialize
 * first. Both go through request and send on one worker thread, and every callback result is
 * posted to the main looper.
 */
package com.linecorp.games.MarketingTracking;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.linecorp.games.MarketingTracking.callback.MKTInitializeCallback;
import com.linecorp.games.MarketingTracking.callback.MKTSendTrackingDeeplinkCallback;
import com.linecorp.games.MarketingTracking.data.MKTError;
import com.linecorp.games.MarketingTracking.data.MKTError.ErrorCode;
import com.linecorp.games.MarketingTracking.internal.data.LGMarketingServerInfo;
import com.linecorp.games.MarketingTracking.internal.exception.LibraryNotFoundException;
import com.linecorp.games.MarketingTracking.internal.network.model.NetworkTaskInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LGMarketingTrackingManager {
    private static final String TAG = "MKT_TrackingManager";
    private static final String AD_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String INSTALL = "/v1/install";
    private static final String ACK = "/v1/ack";
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one instance and its
     * fields.
     */
    private static LGMarketingTrackingManager instance;

    /**
     * A single thread runs the requests one at a time, so an ack made right after initialize runs
     * only after the install request has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String appId;
    /**
     * The store also serves as the phase that request passes to the server-host lookup.
     */
    private String store;
    private String userKey;
    private MKTSendTrackingDeeplinkCallback deeplinkCallback;

    public static synchronized LGMarketingTrackingManager getInstance() {
        if (instance == null) {
            instance = new LGMarketingTrackingManager();
        }
        return instance;
    }

    /**
     * Registers the install with the tracking server, off the main thread. The deeplink callback is
     * kept for {@link #sendTrackingLinkAck}.
     */
    public void initialize(Context context, String appId, String store, String userKey, String appVersion,
                           Map<String, Object> metadata, MKTInitializeCallback initializeCallback,
                           MKTSendTrackingDeeplinkCallback deeplinkCallback) throws LibraryNotFoundException {
        try {
            // Checked before any field changes, so a missing advertising ID library leaves the
            // earlier state and callback in place.
            Class.forName(AD_ID_CLIENT);
        } catch (ClassNotFoundException e) {
            throw new LibraryNotFoundException("advertising id library not found: " + AD_ID_CLIENT);
        }
        // Stored before the check below, so an initialize with an empty appId or userKey replaces
        // working values, and later acks then fail with InvalidParameter.
        this.appId = appId;
        this.store = store;
        this.userKey = userKey;
        this.deeplinkCallback = deeplinkCallback;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userKey)) {
            // Posted rather than called, so the callback runs on the main thread after initialize
            // has returned.
            onMain(() -> initializeCallback.onReceived(new MKTError(ErrorCode.InvalidParameter, "appId and userKey are required")));
            return;
        }
        // The worker keeps the application context, not the context passed in, which may be an
        // activity.
        Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("appId", appId);
            params.put("store", store);
            params.put("userKey", userKey);
            params.put("appVersion", appVersion);
            params.put("adId", advertisingId(appContext));
            // The map is sent as a string, not a nested object; e.g. {wrapperName=HostExample}
            // goes under metadata as the text {"wrapperName":"HostExample"}.
            params.put("metadata", new JSONObject(metadata).toString());
            // The install answer's body goes into a discarded builder; only the error decides the
            // callback, which gets null on success.
            MKTError error = send(request(store, INSTALL, params), new StringBuilder());
            onMain(() -> initializeCallback.onReceived(error));
        });
    }

    /**
     * Acknowledges the tracking link named by the deeplink's trackingLinkId; the deeplink callback
     * gets the trackingId, trackingLinkId and the link's parameters, or what is known and the error.
     */
    public void sendTrackingLinkAck(Context context, Uri deeplink) {
        // Taken now, so a later initialize cannot change which callback gets this ack's result.
        MKTSendTrackingDeeplinkCallback callback = deeplinkCallback;
        Map<String, Object> map = new HashMap<>();
        // getQueryParameter decodes the value, e.g. the HostExample deeplink gives link-spring; a
        // missing or empty parameter fails with an empty map.
        String trackingLinkId = deeplink.getQueryParameter("trackingLinkId");
        if (TextUtils.isEmpty(trackingLinkId)) {
            deliver(callback, map, new MKTError(ErrorCode.InvalidTrackingLink, "no trackingLinkId in " + deeplink));
            return;
        }
        // Put in before the other checks, so every later error result still names the link.
        map.put("trackingLinkId", trackingLinkId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userKey)) {
            deliver(callback, map, new MKTError(ErrorCode.InvalidParameter, "initialize with an appId and userKey first"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userKey", userKey);
        params.put("trackingLinkId", trackingLinkId);
        params.put("deeplink", deeplink.toString());
        // Copied so the request uses the store current at call time, even if initialize runs again
        // before the worker reaches it.
        String phase = store;
        executor.execute(() -> {
            StringBuilder body = new StringBuilder();
            MKTError error = send(request(phase, ACK, params), body);
            if (error == null) {
                try {
                    JSONObject answer = new JSONObject(body.toString());
                    // trackingId is required: getString throws when it is missing, and the result
                    // becomes InvalidTrackingLinkResponse with whatever the map already holds.
                    map.put("trackingId", answer.getString("trackingId"));
                    JSONObject parameters = answer.optJSONObject("parameters");
                    if (parameters != null) {
                        // Each parameter becomes a top-level entry and overwrites an entry with
                        // the same key; e.g. trackingId t1 with parameters {campaign: spring}
                        // gives trackingLinkId, trackingId=t1 and campaign=spring.
                        for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, parameters.get(key));
                        }
                    }
                } catch (JSONException e) {
                    error = new MKTError(ErrorCode.InvalidTrackingLinkResponse, e.getMessage());
                }
            }
            // On a request error the map holds only trackingLinkId.
            deliver(callback, map, error);
        });
    }

    private static void deliver(MKTSendTrackingDeeplinkCallback callback, Map<String, Object> map, MKTError error) {
        // With no callback, because initialize never ran or was given null, the result is logged
        // and dropped.
        if (callback == null) {
            Log.w(TAG, "no deeplink callback, not initialized: " + error);
            return;
        }
        onMain(() -> callback.onReceived(map, error));
    }

    private static void onMain(Runnable runnable) {
        // Results reach the callbacks on the main thread, whatever thread made the call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The device's advertising id, or null where it has none. Call off the main thread. */
    private static String advertisingId(Context context) {
        // getAdvertisingIdInfo blocks, so this runs only inside executor tasks; any exception,
        // such as Play services being absent, gives null.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.i(TAG, "no advertising id: " + e);
            return null;
        }
    }

    private static NetworkTaskInfo request(String store, String path, Map<String, String> params) {
        // The URL is the tracking host for the store followed by the path, which send later checks
        // to recognise ack requests.
        return NetworkTaskInfo.builder()
                .url(LGMarketingServerInfo.getInstance().getServerHost(LGMarketingServerInfo.SERVER_TYPE.TRACKING, store) + path)
                .method(NetworkTaskInfo.Method.POST)
                .requestParams(params)
                .headers(Collections.singletonMap("Content-Type", "application/json"))
                .build();
    }

    /**
     * Sends the request with its params as a JSON body; appends a 2xx answer's body and returns
     * null, or returns the error the request came to.
     */
    private static MKTError send(NetworkTaskInfo info, StringBuilder body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setRequestMethod(info.getMethod().name());
            connection.setConnectTimeout(info.getConnectionTimeout());
            connection.setReadTimeout(info.getReadTimeout());
            for (Map.Entry<String, String> header : info.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(info.getRequestParams()).toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            String message = "HTTP " + status + " from " + info.getUrl();
            // A status of 500 or above gives InvalidServer, and a 404 on an ack gives
            // TrackingLinkNotFound. Any other status from 400 to 499, including a 404 on the
            // install, gives InvalidParameter. Lower codes count as success, and the body is read.
            if (status >= 500) {
                return new MKTError(ErrorCode.InvalidServer, message);
            } else if (status == 404 && info.getUrl().endsWith(ACK)) {
                return new MKTError(ErrorCode.TrackingLinkNotFound, message);
            } else if (status >= 400) {
                return new MKTError(ErrorCode.InvalidParameter, message);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
            }
            return null;
        } catch (IOException e) {
            return new MKTError(ErrorCode.NetworkUnavailable, e.toString());
        }
    }
}
