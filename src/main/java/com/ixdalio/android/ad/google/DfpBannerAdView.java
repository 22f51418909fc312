/*
 * Wraps an Ad Manager PublisherAdView in a BannerAdView with one fixed ad size parsed from a
 * string. The constructor builds and attaches the view at once, but no request is sent until load
 * is called. Each load call builds a new publisher request from the stored location. Listener
 * callbacks pass results to the inherited listener and record analytics events, including the
 * error code on failure. destroy releases the SDK view and removes it from this container.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;

public class DfpBannerAdView extends BannerAdView {

    /**
     * Built in init; set to null by destroy.
     */
    private PublisherAdView adView;
    /**
     * Also returned by getAdId, so callers can tell which unit this banner serves.
     */
    private String adUnitId;
    private Location location;

    public DfpBannerAdView(Context context, String adUnitId, String adSize, Location location) {
        super(context);

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);
        }

        this.adUnitId = adUnitId;
        this.location = location;

        init(adSize);
    }

    @Override
    public String getAdId() {
        return adUnitId;
    }

    private void init(String adSize) {
        // Google.parse turns the size string into a single AdSize, which is the only size offered
        // for this banner.
        AdSize givenSize = Google.parse(adSize);
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + givenSize);
        }

        adView = new PublisherAdView(getContext());
        adView.setId(ViewUtil.generateViewId());
        // Full width, with the height wrapping the ad's own height.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(givenSize);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded");
                }
                // The listener is notified before the analytics event is sent.
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
                // The failure event carries the error code as its value.
                Analytics.getInstance(getContext()).onEvent("dfp-banner-failed", String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-clicked");
            }
        });

        addView(adView);
    }

    @Override
    public void destroy() {
        // A second destroy does nothing. removeAllViews detaches the destroyed view from this
        // container.
        if (adView != null) {
            adView.destroy();
            adView = null;
            removeAllViews();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void load() {
        PublisherAdRequest adRequest = Google.getPublisherAdRequest(location);
        adView.loadAd(adRequest);
        Analytics.getInstance(getContext()).onEvent("dfp-banner-loading");
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

}
