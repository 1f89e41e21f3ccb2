/*
 * Turns each event posted on the GrowthyContext's bus into a JSON log and POSTs it to the log
 * endpoint. onGrowthyEvent checks canSendLog, builds the log from the context's user and session
 * fields on the posting thread and hands it to the context's executor. There, send adds the
 * advertising ID and writes the request. A failure at any step is only logged, and the log is
 * dropped.
 */
package com.linecorp.common.android.growthy;

import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Sends the logs of the events posted on the context's bus to the server.
 */
class ServerCommunicater {
    private static final String TAG = "ServerCommunicater";
    private static final String LOG_PATH = "/v1/log";

    private final GrowthyManager.GrowthyPhase mPhase;
    private final GrowthyContext mContext;

    ServerCommunicater(GrowthyManager.GrowthyPhase phase, GrowthyContext context) {
        mPhase = phase;
        mContext = context;
    }

    /**
     * Receives every event: the bus delivers each event to the subscribers of its superclasses.
     * The log is built here, when the event is posted, and sent on the context's executor.
     */
    @Subscribe
    public void onGrowthyEvent(GrowthyEvent evt) {
        // An event that the context does not allow is dropped without any log.
        if (mContext.canSendLog(evt.getType()) == false) {
            return;
        }
        final JSONObject log = new JSONObject();
        try {
            // Fields common to all events are read now, so a later setUserId does not change a log
            // that is already built.
            log.put("type", evt.getType().name());
            log.put("appId", mContext.getAppId());
            log.put("marketCode", mContext.getMarketCode());
            log.put("userId", mContext.getUserId());
            log.put("loginType", mContext.getLoginType().name());
            log.put("instanceId", mContext.getInstanceID());
            log.put("sessionId", mContext.getSessionID());
            log.put("logId", mContext.getLogID());
            switch (evt.getType()) {
                case START:
                    log.put("returnTime", mContext.getReturnTime());
                    log.put("firstExecuted", mContext.isFirstExecuted());
                    break;
                case STOP:
                    log.put("playTime", mContext.getPlayTime());
                    break;
                case PURCHASE:
                    // The cast relies on only GrowthyPurchaseEvent carrying Type.PURCHASE.
                    log.put("purchase", ((GrowthyPurchaseEvent) evt).getPurchase());
                    break;
            }
        } catch (JSONException e) {
            GLog.e(TAG, "cannot build log. e:" + e);
            return;
        }
        mContext.submitNetworkRequest(new Runnable() {
            @Override
            public void run() {
                send(log);
            }
        });
    }

    private void send(JSONObject log) {
        try {
            // The advertising ID is read here, off the main thread. A device without one sends no adId.
            log.put("adId", mContext.getAdvertisingIdentifier());
            log.put("adIdEnabled", mContext.isAdvertisingIdentifierEnabled());
            HttpURLConnection connection = (HttpURLConnection) new URL(getServerHost() + LOG_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Growthy-Token", Encrypt.getEncrypt(mContext.getAppId(), mContext.getAppId()));
            OutputStream out = connection.getOutputStream();
            out.write(log.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any code other than 200, including other 2xx codes such as 204, counts as not
            // accepted; the log is not resent.
            if (code != HttpURLConnection.HTTP_OK) {
                GLog.e(TAG, "log not accepted. code:" + code + " log:" + log);
            }
        } catch (Exception e) {
            // Connection and write failures also end here; the log is lost, not retried.
            GLog.e(TAG, "cannot send log. e:" + e);
        }
    }

    /**
     * The server.url system property, when set, takes the place of the scheme and host.
     */
    private String getServerHost() {
        // The property replaces everything before /v1/log, so a trailing slash on it gives a
        // double slash. Without the property, the lowercased phase name becomes the host's first
        // label, e.g. SANDBOX gives sandbox, and Locale.US keeps that independent of the device's
        // locale.
        String serverUrl = System.getProperty("server.url");
        if (serverUrl != null) {
            return serverUrl;
        }
        return "https://" + mPhase.name().toLowerCase(Locale.US) + ".growthy.example";
    }
}
