/*
 * Stand-in for BillingClient of the Google Play Billing Library (com.android.billingclient), the
 * client of Google Play's billing service, which cannot be reached here. It answers unpaid: setup
 * succeeds, no purchase is owned, and every purchase flow ends as if the user cancelled it. Only a
 * test's own call to addPurchaseForTest makes it report an owned purchase, and a flow for that
 * product then ends with it. Results of the asynchronous calls come on the main looper, never
 * inside the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /**
     * Purchases owned by the user, per sku type. Only tests fill it.
     */
    private static final Map<String, List<Purchase>> OWNED = new HashMap<String, List<Purchase>>();

    /**
     * For tests only: the user then owns this purchase.
     */
    public static synchronized void addPurchaseForTest(String skuType, Purchase purchase) {
        if (!OWNED.containsKey(skuType)) {
            OWNED.put(skuType, new ArrayList<Purchase>());
        }
        OWNED.get(skuType).add(purchase);
    }

    /**
     * For tests only: the user owns nothing again.
     */
    public static synchronized void clearPurchasesForTest() {
        OWNED.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, feature + " supported");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        List<Purchase> purchases = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            if (OWNED.containsKey(skuType)) {
                purchases.addAll(OWNED.get(skuType));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, "purchases"), purchases);
    }

    /**
     * The flow starts, and then ends unpaid, as if the user cancelled it, unless a test's own call
     * gave the user this product: then it ends with that purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    List<Purchase> bought = new ArrayList<Purchase>();
                    synchronized (BillingClient.class) {
                        for (List<Purchase> purchases : OWNED.values()) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getSku().equals(params.getSku())) {
                                    bought.add(purchase);
                                }
                            }
                        }
                    }
                    if (bought.isEmpty()) {
                        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase of " + params.getSku() + " cancelled"), null);
                    } else {
                        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, "purchase of " + params.getSku() + " done"), bought);
                    }
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "purchase flow started");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean owned = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : OWNED.values()) {
                for (int i = purchases.size() - 1; i >= 0; i--) {
                    if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchases.remove(i);
                        owned = true;
                    }
                }
            }
        }
        final BillingResult result = owned
                ? new BillingResult(BillingResponseCode.OK, "consumed")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public void endConnection() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }
}
