package com.linecorp.games.MarketingTracking;

import android.content.Context;
import android.net.Uri;

import com.linecorp.games.MarketingTracking.callback.MKTInitializeCallback;
import com.linecorp.games.MarketingTracking.callback.MKTSendTrackingDeeplinkCallback;
import com.linecorp.games.MarketingTracking.internal.exception.LibraryNotFoundException;

import java.util.Map;

public class LGMarketingTrackingManager {
    private static LGMarketingTrackingManager instance;

    public static synchronized LGMarketingTrackingManager getInstance() {
        if (instance == null) {
            instance = new LGMarketingTrackingManager();
        }
        return instance;
    }

    public void initialize(Context context, String appId, String store, String userKey, String appVersion,
                           Map<String, Object> metadata, MKTInitializeCallback initializeCallback,
                           MKTSendTrackingDeeplinkCallback deeplinkCallback) throws LibraryNotFoundException {
        // TODO(issue 3)
    }

    public void sendTrackingLinkAck(Context context, Uri deeplink) {
        // TODO(issue 3)
    }
}
