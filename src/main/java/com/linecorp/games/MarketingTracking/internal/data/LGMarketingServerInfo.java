/*
 * Builds the base URLs for the marketing tracking server and the log collector. getInstance lazily
 * creates one shared instance, and its constructor fills the static host table keyed by store
 * name, so getServerHost works only through that instance. When the server.url system property is
 * set, both methods use it in place of the built-in scheme and host.
 */
package com.linecorp.games.MarketingTracking.internal.data;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * LGMarketing Server Utility Class
 */
public class LGMarketingServerInfo {

    private static final String TAG = "MTK_ServerInfo";
    private static LGMarketingServerInfo instance;
    private static final String HTTPS = "https://";
    /**
     * Static, but filled only by the private constructor, so it stays null until getInstance has
     * run once.
     */
    private static Map<String, String> MARKETING_HOST;
    private static final String NELO_HOST = "logs.collector.example/_store";

    private LGMarketingServerInfo() {

        MARKETING_HOST = new HashMap<>();
        MARKETING_HOST.put("ALPHA", "alpha.metrics.example");
        MARKETING_HOST.put("BETA", "beta.metrics.example");
        MARKETING_HOST.put("STAGING", "staging.metrics.example");
        MARKETING_HOST.put("SANDBOX", "sandbox.metrics.example");
        MARKETING_HOST.put("RELEASE", "release.metrics.example");
    }

    public static LGMarketingServerInfo getInstance() {
        if (instance == null) {
            instance = new LGMarketingServerInfo();
        }
        return instance;
    }


    public enum SERVER_TYPE {
        TRACKING
    }

    /**
     * The server.url system property, when set, takes the place of the scheme and host.
     */
    private static String getServerUrl() {
        return System.getProperty("server.url");
    }

    public String getNeloHost() {
        if (getServerUrl() != null) {
            // Appends the text from the first '/' of NELO_HOST, which is "/_store", so the
            // override swaps the scheme and host but keeps the path.
            return getServerUrl() + NELO_HOST.substring(NELO_HOST.indexOf('/'));
        }
        return HTTPS + NELO_HOST;
    }

    @NonNull
    public String getServerHost(@NonNull SERVER_TYPE serverType, String store) {
        if (getServerUrl() != null) {
            // The override is returned as is, ignoring serverType and store and adding no path.
            return getServerUrl();
        }
        StringBuilder builder = new StringBuilder(HTTPS);
        switch (serverType) {
            case TRACKING:
                // The store key is matched exactly and case-sensitively against ALPHA, BETA,
                // STAGING, SANDBOX and RELEASE.
                builder.append(MARKETING_HOST.get(store));
                break;
        }
        Log.d(TAG, "Server type: " + serverType + "\tgetServerHost: " + builder);
        return builder.toString();
    }
}
