/*
 * Stand-in for PurchasesUpdatedListener of the Google Play Billing Library: it hears how a
 * purchase flow ends. The purchases are null unless the code is OK.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
