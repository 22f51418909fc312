/*
 * Fills its parent with an Ad Manager PublisherAdView and, once laid out, offers the ad server
 * every fixed display size that fits the container. The constructor only builds and attaches the
 * view. The first onSizeChanged with positive dimensions converts pixels to dp, sets the unit id,
 * collects the fitting sizes with getAllSizes and loads one request. When nothing fits, it reports
 * a failure with error code 0 instead. Loaded and failed callbacks reach the inherited listener
 * along with analytics events. getBiggestSize can narrow the candidates to the single largest one
 * by area. pause, resume and destroy forward to the SDK view.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerNativeAdView extends NativeAdView {

    /**
     * Set to null by destroy, which stops further loads and makes pause and resume no-ops.
     */
    private PublisherAdView adView = null;
    /**
     * Set only when a request is actually sent. If no size fits, it stays null, so a later size
     * change can try again.
     */
    private PublisherAdRequest adRequest = null;
    /**
     * Applied to the view in onSizeChanged, not in init.
     */
    private String adUnitId = null;
    private Location location = null;

    public DfpBannerNativeAdView(Context context, String adUnitId,
            Location location) {
        super(context);

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId=" + adUnitId);
        }

        this.adUnitId = adUnitId;
        this.location = location;

        init();
    }

    private void init() {

        adView = new PublisherAdView(getContext());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Converts the loaded size to dp for the event; e.g. 672x560 px at density 2.0
                // logs "dfp-native-loaded-336x280".
                final double scale = getResources().getDisplayMetrics().density;
                int adWidth = (int) (adView.getWidth() / scale);
                int adHeight = (int) (adView.getHeight() / scale);
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width=" + adWidth + " height=" + adHeight);
                }
                Analytics.getInstance(getContext())
                        .onEvent("dfp-native-loaded-" + adWidth + "x" + adHeight);
                if (listener != null) {
                    listener.onAdLoaded(DfpBannerNativeAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The readable message goes to both the log and the listener.
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
                }
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed");
                if (listener != null)
                    listener.onAdFailedToLoad(errorCode, message);
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
                }
            }
        });

        // for the view
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both this container and the child match their parent, so the measured container size is
        // the space the ad can use.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        addView(adView);
    }

    /**
     * Returns, in a fixed order, the dp sizes that fit within the given bounds, or an empty array
     * when none fit. For example, 360x300 yields 300x250, 336x280 and 250x250; 480x320 and 300x600
     * are too tall or too wide.
     */
    private AdSize[] getAllSizes(int width, int height) {
        List<AdSize> sizes = new ArrayList<AdSize>();

        if (width >= 300 && height >= 250) {
            sizes.add(AdSize.MEDIUM_RECTANGLE);
        }
        if (width >= 336 && height >= 280) {
            sizes.add(new AdSize(336, 280));
        }
        if (width >= 480 && height >= 320) {
            sizes.add(new AdSize(480, 320));
        }
        if (width >= 320 && height >= 480) {
            sizes.add(new AdSize(320, 480));
        }
        if (width >= 250 && height >= 250) {
            sizes.add(new AdSize(250, 250));
        }
        if (width >= 300 && height >= 600) {
            sizes.add(new AdSize(300, 600));
        }

        return sizes.toArray(new AdSize[sizes.size()]);
    }

    /**
     * Takes the sizes from getAllSizes and picks the one with the largest area, wrapped in a
     * one-element array; it returns null when none fit. For 360x300 the areas are 75000, 94080 and
     * 62500, so it returns 336x280.
     */
    private AdSize[] getBiggestSize(int width, int height) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.getBiggestSize: width=" + width + " height="
                    + height);
        }

        AdSize[] sizes = getAllSizes(width, height);

        int biggestSize = 0;
        int bestIndex = -1;
        for (int i = 0; i < sizes.length; i++) {
            int widthAdSize = sizes[i].getWidth();
            int heightAdSize = sizes[i].getHeight();
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.getBiggestSize: minWidth=" + widthAdSize
                        + " minHeight=" + heightAdSize);
            }
            // Strict greater-than keeps the earlier entry when two sizes have the same area.
            if (width >= widthAdSize && height >= heightAdSize) {
                int size = widthAdSize * heightAdSize;
                if (size > biggestSize) {
                    biggestSize = size;
                    bestIndex = i;
                }
            }
        }

        AdSize[] result;
        if (bestIndex >= 0) {
            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.getBiggestSize: returns #" + bestIndex + " "
                        + sizes[bestIndex]);
            }
            result = new AdSize[] {sizes[bestIndex]};
        } else {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "DfpBannerNativeAdView.getBiggestSize: no size resolved for width="
                        + width + " height=" + height + ", returns null");
            }
            result = null;
        }

        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw
                    + " oldh=" + oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // One-time guard. Because adRequest stays null on the too-small path, a later, larger size
        // can still trigger a load.
        if (h > 0 && w > 0 && adRequest == null && adView != null) {

            final double scale = getResources().getDisplayMetrics().density;
            // Floor keeps the dp size within the container; e.g. 1080x1440 px at density 3.0 gives
            // 360x480 dp.
            int width = (int) Math.floor(w / scale);
            int height = (int) Math.floor(h / scale);

            if (AdFactory.LOG) {
                Log.d("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height="
                        + height);
            }

            adView.setAdUnitId(adUnitId);

            // Every fitting size is offered, so the server may fill any of them; e.g. a 320x480 dp
            // container is offered 300x250, 320x480 and 250x250.
            AdSize[] adSize = getAllSizes(width, height);

            if (adSize == null || adSize.length == 0) {
                Analytics.getInstance(getContext()).onEvent("dfp-native-failed-toosmall-" + width + "x" + height);
                if (listener != null) {
                    String message = "no size resolved for " + width + "x" + height;
                    // This failure is raised here, before any request, with code 0 and a message
                    // naming the dp size.
                    int errorCode = 0;
                    listener.onAdFailedToLoad(errorCode, message);
                }
            } else {
                adView.setAdSizes(adSize);

                // Storing the request marks the load as started for the guard above.
                adRequest = Google.getPublisherAdRequest(location);
                adView.loadAd(adRequest);

                Analytics.getInstance(getContext()).onEvent(
                        "dfp-native-loading-" + width + "x" + height);
            }
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.DFP;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.destroy");
        }
        // A second destroy does nothing; clearing both fields stops onSizeChanged from loading
        // again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adRequest != null)
            adRequest = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.resume");
        }
        if (adView != null)
            adView.resume();
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "DfpBannerNativeAdView.pause");
        }
        if (adView != null)
            adView.pause();
    }
}
