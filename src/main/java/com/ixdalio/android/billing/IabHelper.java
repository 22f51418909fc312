/*
 * Wraps a Play Billing client behind listener-style calls: startSetup connects,
 * queryInventoryAsync gathers owned purchases, launchPurchaseFlow and consumeAsync buy and
 * consume, and dispose ends the connection. The constructor registers the helper as the client's
 * purchase listener, so a purchase launched here is answered in onPurchasesUpdated, which hands it
 * to the listener stored by the launch. Each purchase handed to a caller has first passed a
 * signature check against the given public key. The query, launch and consume calls all go through
 * the client, so they depend on the connection that startSetup opens.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing through the Google Play Billing Library. Every listener is called on the UI
 * thread. Purchases come back through the library's listener, not through onActivityResult.
 */
public class IabHelper implements PurchasesUpdatedListener {

    public interface OnIabSetupFinishedListener {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        public void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private BillingClient billingClient;
    /**
     * Set only between a launch and its answer in onPurchasesUpdated; null when no launch is
     * waiting.
     */
    private OnIabPurchaseFinishedListener purchaseListener = null;
    private String base64PublicKey;

    /**
     * The library leaves the signature check to the app: a purchase is owned only when its
     * signature verifies with this public key, the base64 of an X.509 RSA key.
     */
    public IabHelper(Activity activity, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The result is passed on whatever its code; the listener has to check isSuccess
                // itself.
                listener.onIabSetupFinished(result(billingResult));
            }

            // A lost connection is neither reported to the caller nor retried here.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reads the owned in-app products and subscriptions, those whose signature verifies. The
     * inventory is null on failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        IabResult result = null;
        String[] skuTypes = { BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS };
        // Queries in-app items first, then subscriptions. A failure on either stops the loop and
        // drops the whole inventory, so a subscriptions failure also discards the in-app purchases
        // already found. The reported result is then that failure; otherwise it is the OK result
        // of the subscriptions query.
        for (String skuType : skuTypes) {
            com.android.billingclient.api.Purchase.PurchasesResult purchases = billingClient.queryPurchases(skuType);
            BillingResult billingResult = purchases.getBillingResult();
            result = result(billingResult);
            if (result.isFailure()) {
                inventory = null;
                break;
            }
            for (com.android.billingclient.api.Purchase purchase : purchases.getPurchasesList()) {
                if (verified(purchase)) {
                    // Inventory keys purchases by sku, so a later purchase with the same sku
                    // replaces the earlier one.
                    inventory.addPurchase(new Purchase(purchase));
                }
            }
        }
        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        // queryPurchases ran on the calling thread. Posting makes the listener run on the main
        // thread, and only after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The listener gets the caller's own Purchase object back, not a new wrapper built
                // from the token.
                listener.onConsumeFinished(purchase, result(billingResult));
            }
        });
    }

    public boolean subscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, BillingClient.SkuType.INAPP, requestCode, listener, extraData);
    }

    /**
     * The request code and the extra data have no use with the library: the outcome comes to
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Stored before the launch, because the outcome arrives later in onPurchasesUpdated.
        purchaseListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(itemType).build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        // A launch refused at once never reaches onPurchasesUpdated. The stored listener is
        // therefore cleared here and told at once, with a null purchase.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(result(billingResult), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // Taken and cleared first, so each launch gets at most one update. Updates that arrive
        // with no launch waiting, such as ones the library delivers later, are dropped.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            return;
        }
        IabResult result = result(billingResult);
        if (result.isFailure() || purchases == null || purchases.isEmpty()) {
            // A failure passes through as is; an OK result with a null or empty list is reported
            // as USER_CANCELED.
            listener.onIabPurchaseFinished(result.isFailure() ? result : new IabResult(BillingClient.BillingResponseCode.USER_CANCELED, "no purchase"), null);
        } else {
            // Each purchase in the list makes its own call, so one update can call the listener
            // several times. A purchase whose signature fails is reported as ITEM_NOT_OWNED, with
            // a null purchase.
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                if (verified(purchase)) {
                    listener.onIabPurchaseFinished(result, new Purchase(purchase));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "purchase of " + purchase.getSku() + " not verified"), null);
                }
            }
        }
    }

    /**
     * Purchases do not go through onActivityResult, so no result is handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * True when the purchase's signature, SHA1withRSA in base64, verifies over its original JSON
     * with the public key. A key or signature that is missing or doesn't decode verifies nothing.
     */
    private boolean verified(com.android.billingclient.api.Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            // The key is decoded from base64 and rebuilt on every check.
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the library's response code as is, so IabResult compares it directly against
     * BillingResponseCode values.
     */
    private static IabResult result(BillingResult billingResult) {
        return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    public void dispose() {
        if (billingClient != null) {
            // The client is dropped after its connection ends, so the helper cannot be used again
            // after dispose.
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
