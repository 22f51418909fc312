/*
 * Wraps a Google Mobile Ads NativeExpressAdView in a NativeAdView that fills its parent and
 * centers the ad. No ad is requested at construction. The first onSizeChanged with a positive
 * width and height converts the pixel size to dp, sets that as the ad size and loads once; storing
 * the request keeps later resizes from loading again. The SDK listener passes load results to the
 * inherited listener and sends analytics events tagged with the loaded size. pause, resume and
 * destroy forward to the wrapped view, and after destroy they do nothing.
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
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdMobNativeExpressAdView extends NativeAdView {

    /**
     * Wrapped SDK view; destroy sets it to null, and every other method checks for null before
     * using it.
     */
    private NativeExpressAdView nativeExpressAdView = null;
    /**
     * Non-null once a load has started; it is the flag that stops onSizeChanged from requesting a
     * second ad.
     */
    private AdRequest adRequest = null;
    /**
     * Handed to Google.getAdRequest when the single request is built in onSizeChanged.
     */
    private Location location = null;

    public AdMobNativeExpressAdView(Context context, String adUnitId, Location location) {
        super(context);

        this.location = location;

        nativeExpressAdView = new NativeExpressAdView(context);
        nativeExpressAdView.setAdUnitId(adUnitId);
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Converts the loaded view's pixel size to dp so the event matches the requested
                // dp size; e.g. 900x750 px at density 3.0 logs "admob-native-loaded-300x250".
                final double scale = getResources().getDisplayMetrics().density;
                int adWidth = (int) (nativeExpressAdView.getWidth() / scale);
                int adHeight = (int) (nativeExpressAdView.getHeight() / scale);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "onAdLoaded: width=" + adWidth + " height=" + adHeight);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-loaded-" + adWidth + "x" + adHeight);
                if (listener != null) {
                    listener.onAdLoaded(AdMobNativeExpressAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("IDMOBILE", "nativeExpressAdView.onAdFailedToLoad: errorCode=" + errorCode);
                if (listener != null) {
                    // Only the SDK error code reaches the listener here; the message argument is
                    // null.
                    listener.onAdFailedToLoad(errorCode, null);
                }
            }

            @Override
            public void onAdOpened() {
                Log.i("IDMOBILE", "nativeExpressAdView.onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("IDMOBILE", "nativeExpressAdView.onAdLeftApplication");
                Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
            }

            @Override
            public void onAdClosed() {
                Log.i("IDMOBILE", "nativeExpressAdView.onAdClosed");
            }
        });

        // for the view
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent layout lets this container take all the space its parent offers, and that
        // space becomes the requested ad size in onSizeChanged.
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        addView(nativeExpressAdView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Loads only on the first real size. Zero sizes from early layout passes are skipped,
        // later resizes are ignored because adRequest is already set, and nothing loads after
        // destroy.
        if (h > 0 && w > 0 && adRequest == null && nativeExpressAdView != null) {

            final double scale = getResources().getDisplayMetrics().density;
            // Math.floor rounds the dp size down so the ad never exceeds the container; e.g. 1081
            // px at density 2.625 gives 411 dp.
            int width = (int) Math.floor(w / scale);
            int height = (int) Math.floor(h / scale);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "AdmobNativeExpressAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            }

            // Create an ad request.
            nativeExpressAdView.setAdSize(new AdSize(width, height));

            // Storing the request marks the load as started for the guard above.
            adRequest = Google.getAdRequest(location);
            nativeExpressAdView.loadAd(adRequest);

            Analytics.getInstance(getContext()).onEvent("admob-native-loading-" + width + "x" + height);
        }
    }

    @Override
    public void destroy() {
        // A second destroy does nothing. Clearing the fields makes resume and pause no-ops and
        // keeps onSizeChanged from loading again.
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
            nativeExpressAdView = null;
            adRequest = null;
            location = null;
        }
    }

    @Override
    public void resume() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.resume();
        }
    }

    @Override
    public void pause() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.pause();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.ADMOB;
    }
}
