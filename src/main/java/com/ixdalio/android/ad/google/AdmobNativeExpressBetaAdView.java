/*
 * Shows an AdMob AdView inside a NativeAdView that fills its parent, and chooses the ad unit and
 * size from the container's size once it is laid out. Callers may register AdViewConfiguration
 * entries with addAdViewConfiguration and change the default unit with setAdUnitId before the
 * first layout. The first onSizeChanged with positive dimensions converts pixels to dp and asks
 * AdViewConfiguration.getBiggestConfiguration for a match. It then loads one ad, using either that
 * configuration's unit and minimum size or the default unit at the full dp size. Load results
 * reach the inherited listener with a message from Google.getAdmobErrorMessage, and analytics
 * events record loads, failures and clicks.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeExpressBetaAdView extends NativeAdView {

    /**
     * Created in the constructor, but it gets its unit id and size only in onSizeChanged, because
     * both depend on the measured size.
     */
    private AdView adView = null;
    /**
     * Default unit, used when no configuration matches the measured size.
     */
    private String adUnitId = null;
    /**
     * Candidates searched once, at the first positive size change; entries added after the ad has
     * been requested have no effect.
     */
    private List<AdViewConfiguration> configurations = new ArrayList<AdViewConfiguration>();
    /**
     * Set when the load starts; the guard in onSizeChanged checks it so only the first positive
     * size sends a request.
     */
    private AdRequest adRequest = null;
    private Location location;

    public AdmobNativeExpressBetaAdView(Context context, String adUnitId, Location location) {
        super(context);

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "AdmobNativeExpressAdView: new instance: adUnitId=" + adUnitId);
        }

        this.adUnitId = adUnitId;
        this.location = location;

        adView = new AdView(getContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Reports the loaded size in dp; e.g. 600x500 px at density 2.0 logs
                // "admob-native-loaded-300x250".
                final double scale = getResources().getDisplayMetrics().density;
                int adWidth = (int) (adView.getWidth() / scale);
                int adHeight = (int) (adView.getHeight() / scale);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "onAdLoaded: width=" + adWidth + " height=" + adHeight);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-loaded-" + adWidth + "x" + adHeight);
                if (listener != null) {
                    listener.onAdLoaded(AdmobNativeExpressBetaAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Turns the code into a readable message so the log and the listener get both.
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "AdmobNativeExpressAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-failed");
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobNativeExpressAdView.onAdOpened");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobNativeExpressAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobNativeExpressAdView.onAdClosed");
                }
            }
        });

        // for the view
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        addView(adView);

        if (AdFactory.LOG) {
            // Runs before any layout pass, so the logged width and height are normally 0.
            Log.v("IDMOBILE", "AdmobNativeExpressAdView.init: width=" + getWidth() + " height=" + getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Same one-time guard: a positive size, no earlier request, and a view that has not been
        // destroyed.
        if (h > 0 && w > 0 && adRequest == null && adView != null) {

            final double scale = getResources().getDisplayMetrics().density;
            // Floor keeps the dp size within the container; e.g. 1080x1500 px at density 3.0 gives
            // 360x500 dp.
            int width = (int) Math.floor(w / scale);
            int height = (int) Math.floor(h / scale);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }

            String electedAdUnitId;
            AdSize nativeAdSize;
            String size;
            // Searches the registered configurations with the dp size; null means none applies.
            AdViewConfiguration configuration = getBiggestConfiguration(width, height);
            if (AdFactory.LOG) {
                Log.v("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: configuration=" + configuration);
            }
            if (configuration == null) {
                // if no maximum defined by the configuration, take the full width and heigth
                nativeAdSize = new AdSize(width, height);
                electedAdUnitId = adUnitId;
                size = width + "x" + height;
            } else {
                // else take the maximum defined by the configuration
                nativeAdSize = new AdSize(configuration.minWidth, configuration.minHeight);
                electedAdUnitId = configuration.adId;
                size = configuration.minWidth + "x" + configuration.minHeight;
            }
            if (AdFactory.LOG) {
                Log.v("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: electedAdUnitId=" + electedAdUnitId
                        + " nativeAdSize=" + nativeAdSize);
            }

            // Create the ad view
            adView.setAdUnitId(electedAdUnitId);
            adView.setAdSize(nativeAdSize);

            // Storing the request marks the load as started for the guard above.
            adRequest = Google.getAdRequest(location);
            adView.loadAd(adRequest);

            // Uses the size string chosen above, so when a configuration applies the event shows
            // the requested size, not the container size.
            Analytics.getInstance(getContext()).onEvent("admob-native-loading-" + size);
        }
    }

    /**
     * Takes effect only if called before the first positive size change, because the unit is read
     * only there.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Same timing rule: configurations are read only at the first positive size change.
     */
    public void addAdViewConfiguration(AdViewConfiguration configuration) {
        configurations.add(configuration);
    }

    private AdViewConfiguration getBiggestConfiguration(int width, int height) {
        return AdViewConfiguration.getBiggestConfiguration(configurations, width, height);
    }

    @Override
    public void destroy() {
        // A second call does nothing. Setting adView to null turns pause, resume and later size
        // changes into no-ops.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adRequest != null) {
            adRequest = null;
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
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }
}
