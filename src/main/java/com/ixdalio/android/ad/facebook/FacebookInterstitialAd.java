/*
 * Wraps Facebook's interstitial SDK object behind the common InterstitialAd type. The constructor
 * only stores the placement id and, for test builds, registers test devices. load() creates the
 * SDK object, replacing any previous one, so show() needs a prior load() and is meant for after
 * the listener's onAdLoaded. Callbacks record analytics events and pass the load outcome to the
 * listener, while display and dismissal do nothing. destroy() releases the SDK object and clears
 * the reference.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class FacebookInterstitialAd extends InterstitialAd {

    /**
     * Kept so that each load() can build a fresh SDK object for the same placement.
     */
    private String placementId;
    /**
     * Null until the first load() and again after destroy().
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, String facebookPlacementId) {
        super(context);
        placementId = facebookPlacementId;
        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }
    }

    @Override
    public void load() {
        // Each call builds a new SDK interstitial and listener, destroying and replacing the
        // previous one.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Uses the context held by the InterstitialAd superclass.
        interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG)
                    Log.e("IDMOBILE", "FacebookInterstitialAd.onError: errorCode="
                            + error.getErrorCode() + " errorMessage="
                            + error.getErrorMessage());
                Analytics.getInstance(context).onEvent(
                        "facebook-interstitial-failed");
                // With no listener set, a failure is only logged and counted.
                if (listener != null)
                    listener.onAdFailedToLoad(error.getErrorCode(),
                            error.getErrorMessage());
            }

            // Display and dismissal are ignored, so no analytics event or listener call follows
            // them.
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Analytics.getInstance(context).onEvent(
                        "facebook-interstitial-loaded");
                // Passes this wrapper, not the SDK ad, so callers get the common InterstitialAd
                // type.
                if (listener != null)
                    listener.onAdLoaded(FacebookInterstitialAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Analytics.getInstance(context).onEvent(
                        "facebook-interstitial-clicked");
            }
        });
        // The request starts only after the listener is attached, so its callbacks reach this
        // code.
        interstitialAd.loadAd();
        Analytics.getInstance(context).onEvent(
                "facebook-interstitial-loading");
    }

    @Override
    public void show() {
        // Requires a prior load() with no destroy() since, because interstitialAd is used without
        // a null check.
        interstitialAd.show();
        Analytics.getInstance(context).onEvent(
                "facebook-interstitial-shown");
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // After this, load() can be called again and will create a new SDK object.
        interstitialAd = null;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

}
