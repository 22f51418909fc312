/*
 * Adapts an SDK interstitial to the app's InterstitialAd type and records each stage as a named
 * Analytics event. The constructor creates the interstitial and its listener. load then requests
 * an ad by publisher id, and the listener passes success or failure on to the inherited listener.
 * show only displays the ad once the SDK reports it ready, so callers call load and wait for
 * onAdLoaded before show. Shown and clicked callbacks only log and record events, finished and
 * closed callbacks only log, and none of these four reach the inherited listener.
 */
package com.ixdalio.android.ad.mobfox;

import android.content.Context;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.mobfox.sdk.Interstitial;
import com.mobfox.sdk.InterstitialListener;

public class MobfoxSdkInterstitialAd extends InterstitialAd {

    private String publisherId;

    private Interstitial interstitial;

    /**
     * context is final so the anonymous listener can use it for every Analytics call.
     */
    public MobfoxSdkInterstitialAd(final Context context, String publisherId) {
        super(context);
        this.publisherId = publisherId;

        interstitial = new Interstitial(context);
        InterstitialListener interstitialListener = new InterstitialListener() {

            //Invoked when the interstitial is shown
            @Override
            public void onInterstitialShown(Interstitial ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialShown");
                }
                // Event names share one prefix followed by the stage, so loading, loaded, failed,
                // showing, shown and clicked can be compared in Analytics.
                Analytics.getInstance(context).onEvent("mobfox-interstitial-shown");
            }

            //Invoked when the interstitial is loaded
            @Override
            public void onInterstitialLoaded(Interstitial ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialLoaded");
                }
                Analytics.getInstance(context).onEvent("mobfox-interstitial-loaded");
                // Success and failure are delivered on whatever thread the SDK calls back on;
                // nothing here posts to the UI thread, unlike the banner's error path.
                if (listener != null) {
                    listener.onAdLoaded(MobfoxSdkInterstitialAd.this);
                }
            }

            //Invoked when the interstitial is finished
            @Override
            public void onInterstitialFinished() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialLoaded");
                }
            }

            //Invoked when the interstitial has failed loading
            @Override
            public void onInterstitialFailed(Interstitial ad, Exception e) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialFailed", e);
                }
                Analytics.getInstance(context).onEvent("mobfox-interstitial-failed");
                if (listener != null) {
                    // The code is always 0, so only the exception message tells failures apart.
                    listener.onAdFailedToLoad(0, e.getMessage());
                }
            }

            //Invoked when the interstitial is closed.
            @Override
            public void onInterstitialClosed(Interstitial ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialClosed");
                }
            }

            //invoked when the interstitial is clicked
            @Override
            public void onInterstitialClicked(Interstitial ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "MobfoxSdkInterstitialAd.onInterstitialClicked");
                }
                Analytics.getInstance(context).onEvent("mobfox-interstitial-clicked");
            }
        };
        interstitial.setListener(interstitialListener);
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.MOBFOX;
    }

    @Override
    public void load() {
        // The loading event is recorded before the request, so every attempt is counted even when
        // no loaded or failed callback follows.
        Analytics.getInstance(context).onEvent("mobfox-interstitial-loading");
        interstitial.load(publisherId);
    }

    @Override
    public void show() {
        // When the ad is not ready, show does nothing: no event, no listener call and no error, so
        // calling it before onAdLoaded is silently ignored.
        if (interstitial != null && interstitial.isReady()) {
            Analytics.getInstance(context).onEvent("mobfox-interstitial-showing");
            interstitial.show();
            // onResume is called right after show, within the same call.
            interstitial.onResume();
        }
    }

    @Override
    public void destroy() {
        // Only onPause is called here; the interstitial field stays assigned.
        if (interstitial != null) {
            interstitial.onPause();
        }
    }
}
