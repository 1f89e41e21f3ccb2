/*
 * Singleton client for the promotion server; init wires in the collaborators and must run before
 * any other call. initialize validates its input and posts device and tracking data to /v1/init.
 * On success it sets the initialized flag, runs the promise consumer and resends any stored
 * tracking token. Status and trigger requests check that flag first and read the phase and appId
 * from PromotionCache. Every outcome reaches the caller as a Result built by error or copy.
 */
package com.linecorp.pion.promotion.internal.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.data.DeviceUtil;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.Promise;
import com.linecorp.pion.promotion.internal.util.PromotionCache;

import org.json.JSONObject;

/**
 * Talks to the promotion server. Each initialize starts over: the client is initialized only once
 * the server has accepted the latest initialize, and status and trigger calls fail until then.
 */
public class PromotionServiceImpl implements PromotionService {

    private static final String TAG = "PION_PromotionService";
    private static final PromotionServiceImpl INSTANCE = new PromotionServiceImpl();

    private MetadataService metadataService;
    private WebViewService webViewService;
    private AdvertisingService advertisingService;
    private PromotionCache cache;
    private NetworkManager networkManager;
    private DeviceUtil deviceUtil;
    /**
     * volatile, so a write made on one thread is seen at once by reads on another.
     */
    private volatile boolean initialized;

    public static PromotionService getInstance() {
        return INSTANCE;
    }

    public void init(MetadataService metadataService, WebViewService webViewService, AdvertisingService advertisingService,
                     PromotionCache cache, NetworkManager networkManager, DeviceUtil deviceUtil) {
        this.metadataService = metadataService;
        this.webViewService = webViewService;
        this.advertisingService = advertisingService;
        this.cache = cache;
        this.networkManager = networkManager;
        this.deviceUtil = deviceUtil;
    }

    @Override
    public void initialize(AsyncExecutor executor, Context context, final String appId, final String appVersion,
                           final String userKey, final Promotion.Phase phase,
                           final Promise.PromiseConsumer<Void> promiseConsumer, final ResultCallback<Void> callback) {
        // Cleared first, so status and trigger calls fail while this initialize is pending or
        // after it fails.
        initialized = false;
        // A null or empty appId, appVersion or userKey fails at once with code 102 on the calling
        // thread, and no request is sent.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(userKey)) {
            callback.callback(error(PromotionCallbackError.STATUS_INVALID_PARAMETER));
            return;
        }
        // The application context outlives any activity, so the pending task does not hold on to
        // the caller's activity.
        final Context appContext = context.getApplicationContext();
        // The ad id lookup blocks, so it runs inside the executor's task together with the
        // request. The stored tracking ids are null until they are first saved.
        executor.<JSONObject>execute(() -> networkManager.request(NetworkManager.Method.POST,
                networkManager.getUrl(phase, "/v1/init"), NetworkManager.fields(
                        "appId", appId, "appVersion", appVersion, "userKey", userKey,
                        "model", deviceUtil.getDeviceModel(), "platformVersion", Promotion.ANDROID_PLATFORM_VERSION,
                        "adId", advertisingService.getAdvertisingId(appContext),
                        "trackingId", metadataService.getTrackingId(),
                        "trackingLinkId", metadataService.getTrackingLinkId())), result -> {
            if (result.getSuccess()) {
                initialized = true;
                try {
                    // An exception here is reported to the log host with code 999 and does not
                    // stop the token resend or the callback.
                    promiseConsumer.apply(null);
                } catch (Exception e) {
                    NeloService.getInstance().sendNeloMessage(LogLevel.ERROR, "starting tracking failed: " + e,
                            PromotionCallbackError.STATUS_ERROR_UNKNOWN_EXCEPTION.CODE);
                }
                // A token saved by sendTrackingToken before initialization is sent now.
                String token = metadataService.getTrackingToken();
                if (token != null) {
                    sendToken(token);
                }
            }
            // The server's success, code and message pass through unchanged, with no param.
            callback.callback(copy(result, null));
        });
    }

    @Override
    public void getPromotionStatus(AsyncExecutor executor, Context context, final String templateId,
                                   final String userKey, ResultCallback<PromotionStatus> callback) {
        // Without a successful initialize this fails at once with code 103, and no request is
        // made.
        if (!initialized) {
            callback.callback(error(PromotionCallbackError.STATUS_NOT_INITIALIZED));
            return;
        }
        executor.execute(() -> {
            Result<JSONObject> result = networkManager.request(NetworkManager.Method.GET,
                    networkManager.getUrl(cache.getPhase(), "/v1/status"),
                    NetworkManager.fields("appId", cache.getAppId(), "templateId", templateId, "userKey", userKey));
            // param is null when the request failed, so the status then stays null while the error
            // code passes through.
            JSONObject json = result.getParam();
            // Missing fields fall back to the opt defaults: {"templateId":"t1","available":true}
            // gives the status t1, true, 0.
            return copy(result, json == null ? null : new PromotionStatus(json.optString("templateId"),
                    json.optBoolean("available"), json.optInt("remainingCount")));
        }, callback);
    }

    /**
     * Where the server gives a page and the context is an activity, the page is shown before the
     * callback gets the server's code and message.
     */
    @Override
    public void triggerChannel(AsyncExecutor executor, final Context context, final String templateId,
                               final String userKey, final ResultCallback<Void> callback) {
        if (!initialized) {
            callback.callback(error(PromotionCallbackError.STATUS_NOT_INITIALIZED));
            return;
        }
        executor.<JSONObject>execute(() -> networkManager.request(NetworkManager.Method.POST,
                networkManager.getUrl(cache.getPhase(), "/v1/trigger"),
                NetworkManager.fields("appId", cache.getAppId(), "templateId", templateId, "userKey", userKey)), result -> {
            JSONObject json = result.getParam();
            // A failed request passes its error on and shows no page.
            if (!result.getSuccess()) {
                callback.callback(copy(result, null));
                return;
            }
            // optString gives an empty string when the url is absent, so no page is shown in that
            // case.
            String url = json.optString("url");
            // A context that is not an activity, such as the application context, skips the page
            // but still reports success.
            if (!url.isEmpty() && context instanceof Activity) {
                webViewService.showPage((Activity) context, templateId, url);
            }
            // The code and message come from the response body, and default to 0 and an empty
            // string when absent.
            callback.callback(Result.<Void>builder().success(true).code(json.optInt("code"))
                    .message(json.optString("message")).build());
        });
    }

    /**
     * The token is kept and sent now if the client is initialized, else when it next is.
     */
    @Override
    public void sendTrackingToken(Context context, String trackingToken) {
        // metadataService is null until init has run, so in that case the token is not stored
        // either.
        if (metadataService == null) {
            Log.w(TAG, "sendTrackingToken before initialize: token dropped");
            return;
        }
        // Stored first, so the next successful initialize resends it even if this send fails.
        metadataService.setTrackingToken(trackingToken);
        if (initialized) {
            sendToken(trackingToken);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    private void sendToken(final String token) {
        // Uses its own AsyncExecutor, and its result is only logged. userKey comes from
        // PromotionCache, not from the last initialize call.
        new AsyncExecutor().<JSONObject>execute(() -> networkManager.request(NetworkManager.Method.POST,
                networkManager.getUrl(cache.getPhase(), "/v1/token"),
                NetworkManager.fields("appId", cache.getAppId(), "userKey", cache.getUserKey(), "token", token)), result -> {
            if (!result.getSuccess()) {
                Log.w(TAG, "sending the tracking token failed: " + result.getMessage());
            }
        });
    }

    /**
     * success keeps its false default.
     */
    private static <T> Result<T> error(PromotionCallbackError.PromotionError error) {
        return Result.<T>builder().code(error.CODE).message(error.MESSAGE).build();
    }

    /**
     * Rebuilds a Result under a new param type, keeping success, code and message; it is used to
     * drop or replace the JSON payload.
     */
    private static <T> Result<T> copy(Result<?> result, T param) {
        return Result.<T>builder().success(result.getSuccess()).code(result.getCode())
                .message(result.getMessage()).param(param).build();
    }
}
