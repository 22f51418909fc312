package com.ixdalio.android.billing;

/**
 * A purchase owned by the user, as Google Play reports it.
 */
public class Purchase {

    private final com.android.billingclient.api.Purchase purchase;

    public Purchase(com.android.billingclient.api.Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSku() {
        return purchase.getSku();
    }

    /**
     * In ms since the epoch.
     */
    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    String getToken() {
        return purchase.getPurchaseToken();
    }
}
