/*
 * Fire-and-forget error reporting. sendNeloMessage builds the level, message and code, and adds
 * the app and device fields from the NeloLog in PromotionCache when one is cached. It then POSTs
 * the fields to the host from LGMarketingServerInfo through an AsyncExecutor. A failed send is
 * only logged, never retried or returned.
 */
package com.linecorp.pion.promotion.internal.service;

import android.util.Log;

import com.linecorp.games.MarketingTracking.internal.data.LGMarketingServerInfo;
import com.linecorp.pion.promotion.internal.enumeration.LogLevel;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.network.model.NeloLog;
import com.linecorp.pion.promotion.internal.util.AsyncExecutor;
import com.linecorp.pion.promotion.internal.util.PromotionCache;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends error logs to Nelo, with the fields of the cached NeloLog (none before initialize).
 */
public class NeloService {

    private static final String TAG = "PION_NeloService";
    private static final NeloService INSTANCE = new NeloService();

    public static NeloService getInstance() {
        return INSTANCE;
    }

    public void sendNeloMessage(LogLevel level, String message, int code) {
        NeloLog log = PromotionCache.getInstance().getNeloLog();
        // Example: ERROR, "x", 999 gives {level=ERROR, message=x, code=999} first, with any log
        // fields after them.
        Map<String, Object> fields = NetworkManager.fields("level", level.name(), "message", message, "code", code);
        if (log != null) {
            // Without a cached NeloLog, the log goes out with only the three base fields.
            fields.putAll(NetworkManager.fields("appId", log.getAppId(), "appVersion", log.getAppVersion(),
                    "projectName", log.getProjectName(), "projectVersion", log.getProjectVersion(),
                    "logType", log.getLogType(), "platformVersion", log.getPlatformVersion(), "model", log.getModel()));
        }
        new AsyncExecutor().<JSONObject>execute(() -> NetworkManager.getInstance().request(NetworkManager.Method.POST,
                LGMarketingServerInfo.getInstance().getNeloHost(), fields), result -> {
            // The caller has already returned, so a failure can only be logged.
            if (!result.getSuccess()) {
                Log.w(TAG, "sending a log to nelo failed: " + result.getMessage());
            }
        });
    }
}
