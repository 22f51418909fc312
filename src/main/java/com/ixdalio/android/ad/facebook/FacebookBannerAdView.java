/*
 * Wraps a Facebook AdView in the common BannerAdView type. The constructor stores the placement id
 * and builds the SDK view for a named size, then adds it as a child. load() asks the SDK for an
 * ad, and the SDK callbacks record analytics events and pass success or failure to the listener
 * set through setAdListener. destroy() releases the SDK view and detaches it, while pause and
 * resume do nothing.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * Facebook BannerAd implementation
 */
public class FacebookBannerAdView extends BannerAdView {

    /**
     * facebook ad id
     */
    private String placementId;

    /**
     * Facebook's AdView
     */
    private AdView adView;

    public FacebookBannerAdView(Context context, String placementId, String size) {
        super(context);
        if (AdFactory.LOG)
            Log.i("IDMOBILE", "FacebookBannerAdView: new instance: placementId="
                    + placementId);
        this.placementId = placementId;
        // init must run after placementId is set, because the AdView is built with it; an
        // unsupported size name makes parseFacebook throw IllegalArgumentException, so
        // construction fails.
        init(size);
    }

    @Override
    public String getAdId() {
        return placementId;
    }

    /**
     * Internal initialization, populate internal adView
     *
     * @param size WARNING: can not be RECTANGLE_HEIGHT_250
     */
    private void init(String size) {
        // Test devices are registered before the SDK view is created, and only when TEST_ADS is
        // on.
        if (AdFactory.TEST_ADS)
            Facebook.registerFacebookTestDevices();
        // For example "BANNER" maps to BANNER_320_50 and "LEADERBOARD" to BANNER_HEIGHT_90; any
        // other name throws.
        AdSize adSize = Facebook.parseFacebook(size);
        adView = new AdView(getContext(), placementId,
                adSize);
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG)
                    Log.e("IDMOBILE", "FacebookBannerAdView.onError: errorCode="
                            + error.getErrorCode() + " errorMessage="
                            + error.getErrorMessage());
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-banner-failed");
                // With no listener set, a failure is only logged and counted.
                if (listener != null)
                    listener.onAdFailedToLoad(error.getErrorCode(),
                            error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "FacebookBannerAdView.onAdLoaded: ad="
                            + ad + " listener=" + listener);
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-banner-loaded");
                // Passes this wrapper, not the SDK ad, so callers get the common BannerAdView
                // type.
                if (listener != null)
                    listener.onAdLoaded(FacebookBannerAdView.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG)
                    Log.i("IDMOBILE", "FacebookBannerAdView.onAdClicked: ad=" + ad);
                Analytics.getInstance(getContext()).onEvent(
                        "facebook-banner-clicked");
            }
        });
        addView(adView);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            // Nulling adView makes a second destroy() a no-op; load() must not be called after
            // destroy(), since it uses adView without a check.
            adView = null;
            removeAllViews();
        }
    }

    @Override
    public void resume() {
        // nothing to do
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public void load() {
        // The outcome arrives later through the onAdLoaded or onError callbacks set up in init.
        adView.loadAd();
        Analytics.getInstance(getContext()).onEvent(
                "facebook-banner-loading");
    }

}
