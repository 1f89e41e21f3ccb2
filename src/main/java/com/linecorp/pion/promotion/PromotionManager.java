/*
 * A process-wide facade over the promotion and tracking services. initialize stores the app
 * identity in PromotionCache and builds log metadata. It then creates the databases and DAOs,
 * wires the metadata, web view and promotion services, and starts promotionService.initialize with
 * a step that also starts the tracking SDK. The other calls delegate to promotionService or
 * trackitService and turn each Result into calls on the caller's callback. The services are only
 * wired inside initialize.
 */
package com.linecorp.pion.promotion;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionStatusCallback;
import com.linecorp.pion.promotion.callback.TrackingDeeplinkCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.external.TrackitService;
import com.linecorp.pion.promotion.external.TrackitServiceImpl;
import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.internal.dao.MetadataDaoImpl;
import com.linecorp.pion.promotion.internal.dao.WebViewDaoImpl;
import com.linecorp.pion.promotion.internal.data.DeviceUtil;
import com.linecorp.pion.promotion.internal.database.MetadataDatabase;
import com.linecorp.pion.promotion.internal.database.PromotionDatabase;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;
import com.linecorp.pion.promotion.internal.service.AdvertisingServiceImpl;
import com.linecorp.pion.promotion.internal.service.MetadataService;
import com.linecorp.pion.promotion.internal.service.MetadataServiceImpl;
import com.linecorp.pion.promotion.internal.service.NeloService;
import com.linecorp.pion.promotion.internal.service.PromotionService;
import com.linecorp.pion.promotion.internal.service.PromotionServiceImpl;
import com.linecorp.pion.promotion.internal.service.WebViewService;
import com.linecorp.pion.promotion.internal.service.WebViewServiceImpl;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.internal.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.internal.util.Promise;
import com.linecorp.pion.promotion.internal.util.PromotionCache;

public final class PromotionManager {

    private static final String TAG = "PION_Manager";

    /**
     * These three fields are assigned only in initialize and stay null until it runs.
     */
    private NeloLog mNeloLog;
    private Promotion.Phase mPhase;
    private PromotionCache mCache;

    private final NeloService neloService;
    private final PromotionService promotionService;
    private final TrackitService trackitService;

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first sharedInstance call,
     * so exactly one manager is built lazily without explicit locking.
     */
    private static final class InstanceHolder {
        private static final PromotionManager INSTANCE = new PromotionManager();
    }

    /**
     * Services come from their own singletons; the tracking adapter is created here, and since the
     * manager is single there is one per process.
     */
    private PromotionManager() {
        this.neloService = NeloService.getInstance();
        this.promotionService = PromotionServiceImpl.getInstance();
        this.trackitService = new TrackitServiceImpl();
    }

    public static PromotionManager sharedInstance() {
        return PromotionManager.InstanceHolder.INSTANCE;
    }

    /**
     * Passes a null deeplink callback, so deeplink results still store tracking ids but are not
     * reported further.
     */
    public void initialize(@NonNull final Context context, @NonNull final String appId, @NonNull final String appVersion,
                           @NonNull final String userKey, @NonNull final Promotion.Phase phase, final InitializeCallback callback) {
        initialize(context, appId, appVersion, userKey, phase, callback, null);
    }

    public void initialize(@NonNull final Context context, @NonNull final String appId, @NonNull final String appVersion,
                           @NonNull final String userKey, @NonNull final Promotion.Phase phase, final InitializeCallback callback,
                           final TrackingDeeplinkCallback deeplinkCallback) {
        // Identity values go into the shared cache before any service is wired, so they are
        // already stored when promotionService.initialize starts.
        mCache = PromotionCache.getInstance();
        mCache.setUserKey(userKey);
        mCache.setAppId(context, appId);
        mCache.setAppVersion(context, appVersion);
        mCache.setPhase(phase);
        // Log metadata combines the caller's app id and version with fixed project names and the
        // device's OS release and model.
        mNeloLog = NeloLog.builder()
                .appId(appId)
                .appVersion(appVersion)
                .projectName(Promotion.NELO_PROJECT_NAME)
                .projectVersion(Promotion.NELO_PROJECT_VERSION)
                .logType(Promotion.NELO_LOG_TYPE)
                .platformVersion(Build.VERSION.RELEASE)
                .model(DeviceUtil.getInstance().getDeviceModel())
                .build();
        mPhase = phase;
        mCache.setNeloLog(mNeloLog);

        // Databases are built on the application context so they do not keep a reference to an
        // Activity passed in as context.
        Context appContext = context.getApplicationContext();

        PromotionDatabase promotionDatabase = new PromotionDatabase(appContext);
        MetadataDatabase metadataDatabase = new MetadataDatabase(appContext);
        MetadataDaoImpl metadataDao = new MetadataDaoImpl(metadataDatabase);
        WebViewDaoImpl webViewDao = new WebViewDaoImpl(promotionDatabase);

        // init is only reachable on the implementation types, hence the casts; the promotion
        // service is wired last because it takes the metadata and web view services built here.
        MetadataService metadataService = MetadataServiceImpl.getInstance();
        ((MetadataServiceImpl) metadataService).init(metadataDao);

        WebViewService webViewService = WebViewServiceImpl.getInstance();
        ((WebViewServiceImpl) webViewService).init(webViewDao);

        ((PromotionServiceImpl) promotionService).init(metadataService, webViewService, AdvertisingServiceImpl.getInstance(),
                PromotionCache.getInstance(), NetworkManager.getInstance(), DeviceUtil.getInstance());

        // With a null callback the result is dropped; otherwise success or the failure code and
        // message are reported.
        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void callback(Result<Void> result) {
                if (callback == null) {
                    return;
                }

                if (result.getSuccess()) {
                    callback.onInitializeSuccess();
                } else {
                    callback.onInitializeError(result.getCode(), result.getMessage());
                }
            }
        };

        // Handed to promotionService.initialize, which decides when and where it runs; it starts
        // the tracking SDK, whose answers flow back through trackitCallback.
        Promise.PromiseConsumer<Void> promiseConsumer = new Promise.PromiseConsumer<Void>() {
            @Override
            public void apply(Void param) throws Exception {
                TrackitService.TrackitCallback trackitCallback = new TrackitService.TrackitCallback() {
                    @Override
                    public void apply(String trackingId, String trackingLinkId, Result<String> result) {
                        // Each id is stored only when present, so a missing id leaves any earlier
                        // stored value untouched.
                        if (trackingId != null) {
                            metadataService.setTrackingId(trackingId);
                        }
                        if (trackingLinkId != null) {
                            metadataService.setTrackingLinkId(trackingLinkId);
                        }

                        // Ids are saved before this check, so they are kept even when no deeplink
                        // callback was supplied.
                        if (deeplinkCallback == null) {
                            return;
                        }
                        if (result.getSuccess()) {
                            deeplinkCallback.onDeeplinkReceived(result.getParam());
                        } else {
                            deeplinkCallback.onDeeplinkError(result.getCode(), result.getMessage());
                        }
                    }
                };
                // Can throw when the tracking library is absent; the exception leaves apply, which
                // is declared to throw, and its handling is up to promotionService.
                trackitService.initialize(context, appId, phase, userKey, appVersion, Promotion.SDK_VERSION, trackitCallback);
            }
        };

        // Each call gets a fresh AsyncExecutor.
        promotionService.initialize(new AsyncExecutor(), context, appId, appVersion, userKey, phase, promiseConsumer, resultCallback);
    }

    /**
     * Forwards to promotionService; a success delivers the PromotionStatus payload, a failure its
     * code and message, and a null callback discards the result.
     */
    public void getPromotionStatus(Context context, String templateId, String userKey, final PromotionStatusCallback callback) {
        promotionService.getPromotionStatus(new AsyncExecutor(), context, templateId, userKey, new ResultCallback<PromotionStatus>() {
            @Override
            public void callback(Result<PromotionStatus> result) {
                if (callback == null) {
                    return;
                }

                if (result.getSuccess()) {
                    callback.onSuccess(result.getParam());
                } else {
                    callback.onError(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the other wrappers, success also reports the result's code and message, through
     * onTriggerMessage.
     */
    public void triggerChannel(Context context, String templateId, String userKey, final TriggerCallback callback) {
        promotionService.triggerChannel(new AsyncExecutor(), context, templateId, userKey, new ResultCallback<Void>() {
            @Override
            public void callback(Result<Void> result) {
                if (callback == null) {
                    return;
                }

                if (result.getSuccess()) {
                    callback.onTriggerMessage(result.getCode(), result.getMessage());
                } else {
                    callback.onTriggerError(result.getCode(), result.getMessage());
                }
            }
        });
    }

    /**
     * Each call passes the handler to createInstance; the manager keeps no reference to it.
     */
    public void registerWebUIEventHandler(WebUIEventHandler handler) {
        PionPRWebUIEventHandlerManager.createInstance(handler);
    }

    public String getVersion() {
        return Promotion.SDK_VERSION;
    }

    /**
     * A failure is logged with the UI-configuration-failed code and then rethrown unchanged, so
     * the caller still receives the original exception.
     */
    public void registerUIConfigurationFile(final Context context, final String configFile)
            throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromAssetFile(context, configFile);
        } catch (ConfigurationException e) {
            NeloService.getInstance().sendNeloMessage(LogLevel.ERROR, e.getMessage(),
                    PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE);
            throw e;
        }
    }

    /**
     * Same logging and rethrow as the asset-file variant, but the configuration arrives as a JSON
     * string.
     */
    public void registerUIConfiguration(final Context context, final String configJson)
            throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromCustom(context, configJson);
        } catch (ConfigurationException e) {
            NeloService.getInstance().sendNeloMessage(LogLevel.ERROR, e.getMessage(),
                    PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE);
            throw e;
        }
    }

    public void sendTrackingToken(final Context context, final String trackingToken) {
        promotionService.sendTrackingToken(context, trackingToken);
    }

    /**
     * Goes straight to the tracking adapter rather than through promotionService.
     */
    public void sendTrackingDeeplink(final Context context, final Uri deeplink) {
        trackitService.sendTrackingDeeplink(context, deeplink);
    }

    /**
     * Reports the promotion service's own state; the tracking SDK's state is not part of it.
     */
    public boolean isInitialized() {
        return promotionService.isInitialized();
    }

}
