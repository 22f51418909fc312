/*
 * Shows a native ad by trying ad networks in order inside this centred container. Unlike the
 * banner and interstitial combos, the work starts in the constructor. init() builds the private
 * fallback listener, picks the first network and adds that network's inner view, and each failure
 * the listener sees replaces the inner view with one for the next network. getNextAdNetwork,
 * setInnerNative and addNewInnerNative share the cascade index, the current network and the inner
 * view. Once the last network fails, an analytics event is sent.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboNativeAdView extends NativeAdView {

    // --- working objects

    private NativeAdView innerNative = null;

    // --- input parameters

    private Activity activity = null;

    private AdFactory factory = null;

    /**
     * Holds only the networks the factory implements for AdType.NATIVE, kept in the caller's
     * order.
     */
    private List<AdNetwork> cascade = null;

    private Location location = null;

    private String language = null;

    /**
     * Handed to the factory with each inner view and not used otherwise.
     */
    private String countryIso2 = null;

    private String region = null;

    // ---

    private int currentCascadeIndex = -1;

    private AdListener fallbackListener = null;

    private AdNetwork currentNetwork = null;

    public ComboNativeAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language, String countryIso2, String region) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        // Centres the inner view in this container.
        setGravity(Gravity.CENTER);

        // Must come after every field is assigned, because init() reads the cascade and hands
        // location, language, country and region to the factory straight away.
        init();
    }

    private void init() {
        // Only failure is acted on. A successful load is just logged, and the other events are
        // ignored.
        fallbackListener = new AdListener() {

            @Override
            public void onAdSkipped(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdLoaded: ad=" + ad + " listener=" + listener + " cascade=" + cascade);
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: cascade=" + cascade);

                if (cascade != null) {
                    // Falls back only while more networks remain after the current index. With
                    // three networks, failures at indexes 0 and 1 fall back, and one at index 2
                    // ends the cascade.
                    if (currentCascadeIndex < (cascade.size() - 1)) {
                        currentNetwork = getNextAdNetwork();
                        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: setting fallback network " + currentNetwork);
                        setInnerNative();
                    }
                    else {
                        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: no more network to try listener=" + listener);
                        Analytics.getInstance(activity).onEvent("combo-native-failed");
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {

            }

        };

        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }

        setInnerNative();

    }

    /**
     * Moves one step down the cascade, holding at the last entry. With two networks, successive
     * calls give the first, the second, then the second again. Returns null for a null or empty
     * cascade.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork network = null;

        if (cascade != null && cascade.size() != 0) {
            if (currentCascadeIndex < (cascade.size() - 1)) {
                currentCascadeIndex++;
            }
            if (AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));
            network = cascade.get(currentCascadeIndex);
        }

        return network;
    }

    private void setInnerNative() {
        if (innerNative == null) {
            addNewInnerNative();
        }
        else {
            // The same network keeps the current view as it is, with no reload.
            if (innerNative.getAdNetwork() == currentNetwork) {
                // nothing
            }
            else {
                // Destroying and removing the old view first leaves the new one as the only child.
                innerNative.destroy();
                removeAllViews();
                addNewInnerNative();
            }
        }
        // Requests a redraw. Unlike invalidate, postInvalidate may be called from any thread.
        postInvalidate();
    }

    /**
     * Builds the inner view of currentNetwork and adds it, filling this container. When the
     * factory has no view for this network, code 0 goes to the combo listener and the cascade is
     * not advanced.
     */
    private void addNewInnerNative() {
        // The fallback listener passed here is the one init() built before its first call.
        innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region, fallbackListener);
        if (innerNative == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
            }
        }
        else {
            innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(innerNative);
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.COMBO;
    }

    @Override
    public void destroy() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.destroy: innerNative=" + innerNative);
        // The inner view is destroyed before this container drops it along with the rest of the
        // state.
        if (innerNative != null) {
            innerNative.destroy();
            removeAllViews();
        }
        innerNative = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.resume: innerNative=" + innerNative);
        // Lifecycle calls reach only the inner view; nothing happens before one exists.
        if (innerNative != null) {
            innerNative.resume();
        }
    }

    @Override
    public void pause() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.pause: innerNative=" + innerNative);
        if (innerNative != null) {
            innerNative.pause();
        }

    }

}
