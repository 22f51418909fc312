/*
 * Stand-in for Purchase of the Google Play Billing Library: a purchase, read from its JSON
 * purchase data (productId, purchaseTime in ms since the epoch, purchaseToken).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final JSONObject purchaseData;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        purchaseData = new JSONObject(jsonPurchaseInfo);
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
