package com.ixdalio.android.billing;

/**
 * Receives the outcome of the inventory query, of a purchase and of a consumption.
 */
public interface OnBillingEventListener {

    public void onQueryInventoryFinished(boolean boughtOneYear, boolean boughtSubscription, boolean successfullRequest);

    public void onPurchase(String sku, boolean successfullPurchase);

    public void onConsumeFinished(String sku, boolean successfullConsume);
}
