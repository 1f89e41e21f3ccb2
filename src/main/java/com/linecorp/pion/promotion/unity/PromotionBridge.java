/*
 * Static entry points that a Unity script calls to drive the shared PromotionManager with Unity's
 * current activity, turning each asynchronous outcome into a JSON message sent to a single Unity
 * game object. Each async call takes an integer key; -1 means no callback is built and null is
 * passed on, and any other key is echoed in every reply so the Unity side can match it to its
 * pending request. When the initialize, trigger or status callback is garbage-collected, its
 * finalize sends the key to a remove method. The register methods instead return a JSON status
 * string directly.
 */
package com.linecorp.pion.promotion.unity;

import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionStatusCallback;
import com.linecorp.pion.promotion.callback.TrackingDeeplinkCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandlerProxy;
import com.linecorp.pion.promotion.internal.exception.WebUIEventProxyCreationFailException;
import com.linecorp.pion.promotion.internal.util.JsonHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionBridge {

    /**
     * Returned when the result JSON itself cannot be built; here success is the string "false",
     * while normal results carry a boolean.
     */
    private static final String JSON_ERROR_STRING = "{ \"success\": \"false\", \"message\": \"unable to construct JSON result\" }";

    /**
     * Keys of the JSON objects sent to Unity or returned to the caller; every async reply carries
     * KEY, and errors add CODE and MESSAGE.
     */
    private static final String RESULT  = "result";
    private static final String SUCCESS = "success";
    private static final String MESSAGE = "message";
    private static final String CODE    = "code";
    private static final String KEY     = "key";
    private static final String VALUE   = "value";
    private static final String TAG     = "PION_PromotionBridge";

    //######################################
    // Unity3D
    //######################################
    private static final String UnityGameObjectName                 = "LineCorpPionPromotionUnitySDK";
    /**
     * Each name below is a method on the game object named above; UnitySendMessage invokes it with
     * the JSON string as its only argument.
     */
    private static final String UnityInitializeSuccessMethodName    = "sendInitializeSuccessMessage";
    private static final String UnityInitializeErrorMethodName      = "sendInitializeErrorMessage";
    private static final String UnityTriggerMessageMethodName       = "sendTriggerMessageMessage";
    private static final String UnityTriggerErrorMethodName         = "sendTriggerErrorMessage";
    private static final String UnityDeeplinkSuccessMethodName      = "deeplinkSuccessMessage";
    private static final String UnityDeeplinkErrorMethodName        = "deeplinkErrorMessage";
    private static final String UnityPromotionStatusSuccessMethodName   = "sendPromotionStatusSuccessMessage";
    private static final String UnityPromotionStatusErrorMethodName     = "sendPromotionStatusErrorMessage";
    /**
     * Shared by the initialize, trigger and status callbacks; it receives only the key, so the
     * Unity side must route by key alone.
     */
    private static final String UnityRemoveCallbackMethodName        = "sendRemoveCallbackMessage";


    /**
     * Builds up to two callbacks, one for the initialize result and one for received deeplinks,
     * then hands both to the manager. Promotion.Phase.valueOf is case-sensitive and throws
     * IllegalArgumentException for any text that is not a constant name, so a bad phase fails
     * before the manager is called.
     */
    public static void initialize(String channelId,
                                  String userId,
                                  String baseUrl,
                                  String phase,
                                  final int initializeKey,
                                  final int deeplinkKey
    ) {
        InitializeCallback initializeCallback = null;
        TrackingDeeplinkCallback trackingDeeplinkCallback = null;
        // -1 is the "no listener" sentinel; the manager then receives a null initialize callback.
        if (initializeKey != -1) {
            initializeCallback = new InitializeCallback() {
                @Override
                public void onInitializeSuccess() {
                    JSONObject resultJson = new JSONObject();
                    try {
                        // initializeKey is captured as final, so every reply from this callback
                        // names the same request.
                        resultJson.put(KEY, initializeKey);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeSuccessMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onInitializeSuccess: " + e);
                    }
                }

                @Override
                public void onInitializeError(int errorCode, String errorMessage) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, initializeKey);
                        // Error replies look like
                        // {"key":5,"code":<errorCode>,"message":<errorMessage>} for an
                        // initializeKey of 5.
                        resultJson.put(CODE, errorCode);
                        resultJson.put(MESSAGE, errorMessage);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeErrorMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onInitializeError: " + e);
                    }
                }

                @Override
                protected void finalize() throws Throwable {
                    Log.d(TAG, "initialize callback finalized");
                    JSONObject finalizeJson = new JSONObject();
                    try {
                        finalizeJson.put(KEY, initializeKey);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, finalizeJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from finalize: " + e);
                    }
                }
            };
        }
        // The deeplink callback has no finalize, so no remove message is ever sent for
        // deeplinkKey.
        if (deeplinkKey != -1) {
            trackingDeeplinkCallback = new TrackingDeeplinkCallback() {
                @Override
                public void onDeeplinkReceived(String deeplink) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, deeplinkKey);
                        // The deeplink is stored under result; with Android's JSONObject, putting
                        // a null value removes the key, so a null deeplink yields only
                        // {"key":...}.
                        resultJson.put(RESULT, deeplink);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityDeeplinkSuccessMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from deeplink onDeeplinkReceived: " + e);
                    }
                }

                @Override
                public void onDeeplinkError(int errorCode, String errorMessage) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, deeplinkKey);
                        resultJson.put(CODE, errorCode);
                        resultJson.put(MESSAGE, errorMessage);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityDeeplinkErrorMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from deeplink onDeeplinkError: " + e);
                    }
                }
            };
        }

        // UnityPlayer.currentActivity is read at call time, so whatever activity Unity holds then
        // is what the manager gets.
        PromotionManager.sharedInstance().initialize(UnityPlayer.currentActivity, channelId, userId, baseUrl, Promotion.Phase.valueOf(phase), initializeCallback, trackingDeeplinkCallback);
    }

    /**
     * Same key scheme as initialize: -1 passes a null callback, any other key is echoed in replies
     * and in the finalize remove message.
     */
    public static void triggerChannel(String channelId, String triggerCode, final int key) {
        TriggerCallback triggerCallback = null;
        if(key != -1) {
            triggerCallback = new TriggerCallback() {
                @Override
                public void onTriggerMessage(int code, String message) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, key);
                        resultJson.put(CODE, code);
                        resultJson.put(MESSAGE, message);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerMessageMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onTriggerMessage: " + e);
                    }
                }

                @Override
                public void onTriggerError(int code, String message) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, key);
                        resultJson.put(CODE, code);
                        resultJson.put(MESSAGE, message);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerErrorMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onTriggerError: " + e);
                    }
                }

                @Override
                protected void finalize() throws Throwable {
                    Log.d(TAG, "trigger callback finalized");
                    JSONObject finalizeJson = new JSONObject();
                    try {
                        finalizeJson.put(KEY, key);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, finalizeJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from finalize: " + e);
                    }
                }
            };
        }

        // The trigger runs against the current Unity activity; the result arrives later through
        // the callback, not through a return value.
        PromotionManager.sharedInstance().triggerChannel(UnityPlayer.currentActivity, channelId, triggerCode, triggerCallback);
    }

    /**
     * Asks the manager for the status of one channel and trigger code; the key handling matches
     * triggerChannel.
     */
    public static void getPromotionStatus(String channelId, String triggerCode, final int key) {
        PromotionStatusCallback callback = null;
        if(key != -1) {
            callback = new PromotionStatusCallback() {
                @Override
                public void onSuccess(PromotionStatus status) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, key);
                        // Whatever JsonHelper.toJson returns for the status is stored under value,
                        // so its form is set by that helper, not here.
                        resultJson.put(VALUE, JsonHelper.toJson(status));
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityPromotionStatusSuccessMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from getPromotionStatus: " + e);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(KEY, key);
                        resultJson.put(CODE, code);
                        resultJson.put(MESSAGE, message);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityPromotionStatusErrorMethodName, resultJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from getPromotionStatus: " + e);
                    }
                }

                @Override
                protected void finalize() throws Throwable {
                    Log.d(TAG, "trigger callback finalized");
                    JSONObject finalizeJson = new JSONObject();
                    try {
                        finalizeJson.put(KEY, key);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, finalizeJson.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from finalize: " + e);
                    }
                }
            };
        }

        // A null callback (key -1) is passed through as-is.
        PromotionManager.sharedInstance().getPromotionStatus(UnityPlayer.currentActivity, channelId, triggerCode, callback);
    }

    /**
     * Fire-and-forget: no result or callback reaches Unity from this call.
     */
    public static void sendTrackingToken(String token) {
        PromotionManager.sharedInstance().sendTrackingToken(UnityPlayer.currentActivity, token);
    }

    public static void sendTrackingDeeplink(String deeplink) {
        // The deeplink text is turned into a Uri before being handed to the manager; no validation
        // happens here.
        PromotionManager.sharedInstance().sendTrackingDeeplink(UnityPlayer.currentActivity, Uri.parse(deeplink));
    }

    /**
     * Synchronous: returns a JSON string such as {"success":true,"message":"[SUCCESS] Load
     * LayoutConfiguration Success"}, or success false with the exception's message.
     */
    public static String registerUIConfigurationFile(String filePath) {
        JSONObject resultJson = new JSONObject();

        try {
            // The success fields are filled before registration, so the same object is returned
            // when registerUIConfigurationFile does not throw.
            resultJson.put(SUCCESS, true);
            resultJson.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");

            PromotionManager.sharedInstance().registerUIConfigurationFile(UnityPlayer.currentActivity, filePath);

            return resultJson.toString();
        } catch (ConfigurationException e) {
            try {
                resultJson.put(SUCCESS, false);
                resultJson.put(MESSAGE, e.getMessage());
                return resultJson.toString();
            } catch (JSONException ee) {
                // If even the failure JSON cannot be built, the fixed fallback string is returned.
                return JSON_ERROR_STRING;
            }
        } catch (JSONException e) {
            // Reached when the initial puts fail, before the manager has been called.
            return JSON_ERROR_STRING;
        }
    }

    /**
     * Same flow as registerUIConfigurationFile, but the configuration is passed as JSON text, not
     * a path.
     */
    public static String registerUIConfiguration(String json) {
        JSONObject resultJson = new JSONObject();

        try {
            resultJson.put(SUCCESS, true);
            resultJson.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");

            // Only a ConfigurationException from this call turns the result into a failure; other
            // runtime exceptions propagate to the caller.
            PromotionManager.sharedInstance().registerUIConfiguration(UnityPlayer.currentActivity, json);

            return resultJson.toString();
        } catch (ConfigurationException e) {
            try {
                resultJson.put(SUCCESS, false);
                resultJson.put(MESSAGE, e.getMessage());
                return resultJson.toString();
            } catch (JSONException ee) {
                return JSON_ERROR_STRING;
            }

        } catch (JSONException e) {
            return JSON_ERROR_STRING;
        }
    }

    /**
     * The outer try maps a JSONException from either the success or the failure branch to the
     * fallback string.
     */
    public static String registerWebUIEventHandlerClass(String eventHandlerClassName) {
        try {
            try {
                // If the proxy cannot be created from the class name, registration is skipped and
                // the exception's message is returned with success false.
                WebUIEventHandlerProxy webUIEventProxy = WebUIEventHandlerProxy.createWebUIEventHandlerProxy(eventHandlerClassName);

                // Registration happens before the result JSON is built, so a later JSON failure
                // still leaves the handler registered.
                PromotionManager.sharedInstance().registerWebUIEventHandler(webUIEventProxy);

                JSONObject resultJson = new JSONObject();
                resultJson.put(SUCCESS, true);
                resultJson.put(MESSAGE, "WebUIEventHandler successfully registered");

                return resultJson.toString();
            } catch (WebUIEventProxyCreationFailException e) {
                JSONObject resultJson = new JSONObject();
                resultJson.put(SUCCESS, false);
                resultJson.put(MESSAGE, e.getMessage());
                return resultJson.toString();
            }
        } catch (JSONException e) {
            return JSON_ERROR_STRING;
        }

    }
}
