package com.ixdalio.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

public class BillingService {
    
    private static final String TAG = "IDMOBILE";
    public static final String SKU_ONETIME = "otadsfree";
    public static final String SKU_SUBSCRIBE = "subadsfree";
    
    public static final boolean LOG = BuildConfig.DEBUG;

    private OnBillingEventListener m_billingEventListner;
    private String base64EncodedPublicKey;

    private Activity m_activity = null;

    private boolean m_IsSubscribed = false;
    private boolean m_validOneTime = false;

    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Listener that's called when we finish querying the items and subscriptions we
    // own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (BillingService.this.mHelper != null) {
                // Have we been disposed of in the meantime? If so, quit.
                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    if (m_billingEventListner != null) {
                        m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, false);
                    }
                } else {
                    // Is the subscription active?
                    Purchase subscriptionPurchase = inventory.getPurchase(SKU_SUBSCRIBE);
                    m_IsSubscribed = (subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase));
                    
                    // Check if the one year purchase is older than one year
                    // We should consume it in order for the user to be able to buy it again
                    Purchase oneTimePurchase = inventory.getPurchase(SKU_ONETIME);
                    if(oneTimePurchase != null && verifyDeveloperPayload(oneTimePurchase)) {
                        long purchaseTime = oneTimePurchase.getPurchaseTime();
                        // 3.15569E10 ms is about one year
                        if(System.currentTimeMillis() - purchaseTime > 3.15569E10) {
                            mHelper.consumeAsync(inventory.getPurchase(SKU_ONETIME), mConsumeFinishedListener);
                            m_validOneTime = false;
                        } else {
                            m_validOneTime = true;
                        }
                    } else {
                        m_validOneTime = false;
                    }

                    if (LOG) {
                        Log.d(TAG, "Query inventory was successful.");
                    }
                    // Notify the listener of the result
                    if (m_billingEventListner != null) {
                        m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, true);
                    }
                }
            }
        }
    };
    
    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (BillingService.this.mHelper != null) {
                if (result.isSuccess()) {
                    m_validOneTime = false;
                } else {
                    complain("Error while consuming: " + result);
                }
                m_billingEventListner.onConsumeFinished(purchase.getSku(), result.isSuccess());

                if (LOG) {
                    Log.d(TAG, "End consumption flow.");
                }
            }
        }
    };
    
    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (BillingService.this.mHelper != null) {
                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    if (m_billingEventListner != null) {
                        m_billingEventListner.onPurchase(null, false);
                    }
                    return;
                } else if (!verifyDeveloperPayload(purchase)) {
                    complain("Error purchasing. Authenticity verification failed.");
                    if (m_billingEventListner != null) {
                        m_billingEventListner.onPurchase(purchase.getSku(), false);
                    }
                    return;
                } else {
                    if (LOG) {
                        Log.d(TAG, "Purchase successful.");
                    }

                    if (purchase.getSku().equals(SKU_ONETIME)) {
                        m_validOneTime = true;
                    } else if (purchase.getSku().equals(SKU_SUBSCRIBE)) {
                        alert("Thank you for the subscription");
                        m_IsSubscribed = true;
                    }
                    if (m_billingEventListner != null) {
                        m_billingEventListner.onPurchase(purchase.getSku(), true);
                    }
                }
            }
        }
    };

    public BillingService(Activity act, String inappBillingKey) {
        m_activity = act;
        base64EncodedPublicKey = inappBillingKey;
        m_billingEventListner = null;

        // Create the helper, passing it our context and the public key to verify signatures with
        if (LOG) {
            Log.d(TAG, "Creating IAB helper.");
        }
        mHelper = new IabHelper(m_activity, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        if (LOG) {
            Log.d(TAG, "Starting setup.");
        }
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (LOG) {
                    Log.d(TAG, "Setup finished.");
                }
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (BillingService.this.mHelper != null) {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    if (LOG) {
                        Log.d(TAG, "Setup successful. Querying inventory.");
                    }
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }
    
    public void setBillingEventListener(OnBillingEventListener lst) {
        m_billingEventListner = lst;
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void buyApplicationForOneYear() {
        // An empty developer payload is sent with the purchase
        if (m_IsSubscribed) {
            complain("No need! You're subscribed. Isn't that awesome?");
        } else {
            String payload = "";
            mHelper.launchPurchaseFlow(m_activity, SKU_ONETIME, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    public void subscribe() {
        if (!mHelper.subscriptionsSupported()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
        } else {
            // An empty developer payload is sent with the purchase
            String payload = "";

            mHelper.launchPurchaseFlow(m_activity, SKU_SUBSCRIBE, "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    /** Verifies the developer payload of a purchase. The payload is not checked; every purchase is accepted. */
    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    public boolean isSubscribed() {
        return m_IsSubscribed;
    }

    public boolean oneTimePaid() {
        return m_validOneTime;
    }
    
    // Shows an error message to the user
    private void complain(String message) {
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        if (LOG) {
            Log.d(TAG, "Showing alert dialog: " + message);
        }
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {            
                bld.create().show();
            }
        });
    }

    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
