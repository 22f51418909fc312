/*
 * Wraps the AppTracker SDK as an InterstitialAd. The constructor registers one AppModuleListener
 * and starts an SDK session, load() asks the SDK to cache a module under LOCATION_CODE, and show()
 * displays it only once the SDK says it is ready. The SDK answers through the listener, whose
 * callbacks log analytics events and pass caching success, failure, completion or skipping to the
 * inherited listener when one is set. Calls are expected in the order constructor, load(), then
 * show() after onAdLoaded; an earlier show() only logs.
 */
package com.ixdalio.android.ad.leadbolt;

import android.content.Context;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class LeadboltInterstitialAd extends InterstitialAd {

    /**
     * One key shared by caching in load(), the readiness check in show() and display, so all three
     * refer to the same module.
     */
    private final static String LOCATION_CODE = "leadbolt_interstitial";

    /**
     * Leadbolt listener
     */
    private AppModuleListener leadboltListener = new AppModuleListener() {

        @Override
        public void onModuleCached(String location) {
            // This is the only callback here that reports onAdLoaded, so the caller learns the ad
            // can be shown only after caching completes.
            Analytics.getInstance(context).onEvent("leadbolt-interstitial-cached");
            if (listener != null) {
                listener.onAdLoaded(LeadboltInterstitialAd.this);
            }
        }

        @Override
        public void onModuleClicked(String location) {
            Analytics.getInstance(context).onEvent("leadbolt-interstitial-clicked");
        }

        @Override
        public void onModuleClosed(String location) {
            Analytics.getInstance(context).onEvent("leadbolt-interstitial-closed");
        }

        @Override
        public void onModuleFailed(String placement, String error, boolean isCache) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "LeadboltInterstitialAd.onModuleFailed: placement=" + placement +
                        " error=" + error + " isCache=" + isCache);
            }

            // isCache separates a failure while caching from one while displaying; both reach the
            // listener the same way, as onAdFailedToLoad with code 0 and the SDK's error text.
            if (isCache) {
                Analytics.getInstance(context).onEvent("leadbolt-interstitial-caching-failed");
            } else {
                Analytics.getInstance(context).onEvent("leadbolt-interstitial-loading-failed");
            }

            if (listener != null) {
                listener.onAdFailedToLoad(0, error);
            }
        }

        @Override
        public void onModuleLoaded(String location) {
            // Only counted in analytics and not forwarded; the load itself is reported by
            // onModuleCached.
            Analytics.getInstance(context).onEvent("leadbolt-interstitial-shown");
        }

        @Override
        public void onMediaFinished(boolean hasFinished) {
            // Unlike the other callbacks, this one logs no analytics event when there is no
            // listener.
            if (listener != null) {
                if (hasFinished) {
                    Analytics.getInstance(context).onEvent("leadbolt-interstitial-completed");
                    listener.onAdEnded(LeadboltInterstitialAd.this);
                } else {
                    Analytics.getInstance(context).onEvent("leadbolt-interstitial-skipped");
                    listener.onAdSkipped(LeadboltInterstitialAd.this);
                }
            }
        }
    };

    public LeadboltInterstitialAd(Context context, String adId) {
        super(context);
        // Here the adId contains the Leadbolt APP ID of the publisher.
        AppTracker.setModuleListener(leadboltListener);
        AppTracker.startSession(context, adId);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.LEADBOLT;
    }

    @Override
    public void load() {
        // Returns at once; the result arrives later through leadboltListener.
        AppTracker.loadModuleToCache(context, LOCATION_CODE);
    }

    @Override
    public void show() {
        // If nothing is cached yet, show() returns without sending any failure callback, so the
        // caller hears nothing.
        if (AppTracker.isAdReady(LOCATION_CODE)) {
            AppTracker.loadModule(context, LOCATION_CODE);
        } else if (AdFactory.LOG) {
            Log.e("IDMOBILE", "LeadboltInterstitialAd.show: ad is not ready");
        }
    }

    /**
     * Nothing is undone here; the listener and session set up in the constructor are left as they
     * are.
     */
    @Override
    public void destroy() {
    }

}
