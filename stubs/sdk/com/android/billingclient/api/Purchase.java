/*
 * Stand-in for Purchase of the Google Play Billing Library: a purchase, read from its JSON
 * purchase data (productId, purchaseTime in ms since the epoch, purchaseToken). It keeps that JSON
 * and the signature it is given as they are.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject purchaseData;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        purchaseData = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return purchaseData.optString("productId");
    }

    public long getPurchaseTime() {
        return purchaseData.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return purchaseData.optString("purchaseToken");
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
