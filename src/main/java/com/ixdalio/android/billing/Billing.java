/*
 * Wraps a BillingService created at construction and turns its inventory, purchase and consumption
 * callbacks into calls on the supplied Billable, which stores the paid flag and removes ads. The
 * service queries inventory on its own once setup finishes, so the Billable can be updated without
 * any further call. The owning Activity must forward activity results through handleActivityResult
 * for purchase flows to finish. It must call dispose when done, after which subscribe and
 * buyApplicationForOneYear can no longer be used.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdalio.android.util.AppUtil;

public class Billing {

    public static final String TAG = "IDMOBILE";

    public static final String SKU_ONETIME = "otadsfree";

    public static final String SKU_SUBSCRIBE = "subadsfree";

    public static final boolean LOG = BuildConfig.DEBUG;

    private BillingService m_billingService;

    private Activity activity;

    private Billable billable;

    public Billing(Activity activity, Billable billable) {
        this.activity = activity;
        this.billable = billable;
        setupBillingListener();
    }

    private void setupBillingListener() {
        // Start billing service
        m_billingService = new BillingService(activity, activity.getString(R.string.google_licence_key));

        // This listener receives the inventory, purchase and consumption results
        m_billingService.setBillingEventListener(new OnBillingEventListener() {

            @Override
            public void onQueryInventoryFinished(boolean boughtOneYear, boolean boughtSubscription, boolean successfullRequest) {
                // A failed query leaves the saved paid state untouched, so a lost connection does
                // not revoke an earlier purchase.
                if (successfullRequest) {
                    // The service reports boughtOneYear as false once the one-time purchase is
                    // older than about a year, so either a recent one-time purchase or an active
                    // subscription counts as paid.
                    if ((boughtOneYear) || (boughtSubscription)) {
                        billable.savePaid(true);
                        billable.removeAds();
                    }
                    else {
                        billable.savePaid(false);
                    }
                }

            }

            @Override
            public void onPurchase(String sku, boolean successfullPurchase) {
                // Failed purchases may report a null sku; calling equals on the constants handles
                // that without an exception.
                if (successfullPurchase && (SKU_ONETIME.equals(sku) || SKU_SUBSCRIBE.equals(sku))) {
                    billable.savePaid(true);
                    billable.removeAds();
                }
            }

            @Override
            public void onConsumeFinished(String sku, boolean successfullConsume) {
                // Consumption clears the paid flag but does not bring ads back; the service
                // consumes the one-time item only when it has expired.
                if ((successfullConsume && SKU_ONETIME.equals(sku))) {
                    billable.savePaid(false);
                }
            }

        });
    }

    /**
     * Only store 0 can return true, and only if the licence key resource is non-empty and the app
     * holds the billing permission; any other store value gives false.
     */
    public static boolean hasInappBilling(Context ctx, int store) {
        boolean result = false;
		if (store == 0) {
	        String key = ctx.getString(R.string.google_licence_key);
	        if (key != null && !"".equals(key) && AppUtil.hasPermission(ctx, "com.android.vending.BILLING")) {
	            result = true;
	        } 
		}
        return result;
    }

    public boolean userPaid() {
        return billable.userPaid();
    }

    
    public boolean userPaid(String item) {
        return billable.userPaid(item);
    
}
    
    /**
     * All references are cleared together, so a second call does nothing.
     */
    public void dispose() {
        if (m_billingService != null) {
            m_billingService.dispose();
            m_billingService = null;
            billable = null;
            activity = null;
        }
    }

    /**
     * Returns false once disposed, letting the caller handle the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return ((m_billingService != null) && (m_billingService.handleActivityResult(requestCode, resultCode, data)));
    }

    /**
     * Needs a live service; calling it after dispose throws a NullPointerException.
     */
    public void subscribe() {
        m_billingService.subscribe();
    }

    public void buyApplicationForOneYear() {
        m_billingService.buyApplicationForOneYear();
    }

    /**
     * Receives paid-state changes and answers paid queries; savePaid is called with false when a
     * query finds no purchase or an expired item is consumed.
     */
    public interface Billable {
        public boolean userPaid();

        public boolean userPaid(String type);
        
        public void removeAds();

        public void savePaid(boolean paid);
    }
}
