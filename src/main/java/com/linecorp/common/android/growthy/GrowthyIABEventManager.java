/*
 * Copies the device's one-time in-app purchases from Google Play billing into the current
 * GrowthyContext. trackPurchaseData connects a BillingClient and, once setup reports OK, queries
 * the INAPP purchases. It then enqueues each purchase's original JSON and ends the connection.
 * Every step after startConnection runs in billing callbacks, after the method has returned. The
 * method reads the static context that GrowthyOnlineManager stores, so a manager must have been
 * created first.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the in-app purchases from Google Play billing into the context's purchase queue, which the
 * stop flushes as purchase logs.
 */
class GrowthyIABEventManager {
    private static final String TAG = "GrowthyIABEventManager";

    private final Context mContext;

    GrowthyIABEventManager(Context context) {
        mContext = context;
    }

    void trackPurchaseData() {
        // Read once at call time, so the purchases go to this context even if a later manager
        // replaces the static one before the callbacks run.
        final GrowthyContext growthyContext = GrowthyOnlineManager.sGrowthyContext;
        final BillingClient billingClient = BillingClient.newBuilder(mContext)
                // The builder needs a listener; the purchases are read by the query below.
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // startConnection returns at once; the rest runs in this listener when setup finishes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // No store app: billing is unavailable and nothing is enqueued.
                    GLog.d(TAG, "billing unavailable. code:" + result.getResponseCode());
                    billingClient.endConnection();
                    return;
                }
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> purchases) {
                        // A purchase whose JSON does not parse is logged and skipped; the others
                        // are still enqueued.
                        for (Purchase purchase : purchases) {
                            try {
                                growthyContext.enquePurchaseObject(new JSONObject(purchase.getOriginalJson()));
                            } catch (JSONException e) {
                                GLog.e(TAG, "invalid purchase. e:" + e);
                            }
                        }
                        // The connection ends after the last purchase, just as it does on the
                        // unavailable path.
                        billingClient.endConnection();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; nothing reconnects or retries the query.
                GLog.d(TAG, "billing service disconnected.");
            }
        });
    }
}
