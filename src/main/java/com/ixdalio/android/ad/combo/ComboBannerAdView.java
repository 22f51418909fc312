/*
 * Shows a banner by trying ad networks in order. The constructor keeps only the cascade entries
 * the factory implements for banners. load() picks the first network and builds an inner banner
 * view inside this one, and each failure reported to the private fallback listener moves on to the
 * next network and swaps the inner view. getNextAdNetwork, setNewInnerBanner and addNewInnerBanner
 * share the cascade index, the current network and the inner banner. When the last network fails,
 * an analytics event is sent instead of another try.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboBannerAdView extends BannerAdView {

    // --- input parameters

    private AdFactory factory = null;

    /**
     * Holds only the networks the factory implements for AdType.BANNER, in the caller's order. It
     * is null after destroy(), so later failure callbacks do nothing.
     */
    private List<AdNetwork> cascade = null;

    private Activity activity = null;

    // --- working objects

    private BannerAdView innerBanner = null;

    private AdNetwork currentNetwork = null;

    /**
     * Position of currentNetwork in the cascade. -1 means no network has been picked yet, so the
     * first getNextAdNetwork call lands on index 0.
     */
    private int currentCascadeIndex = -1;

    private Location location = null;

    private String language = null;

    private String adSize = null;

    /**
     * Passed to each inner banner the factory builds, so inner failures drive the cascade instead
     * of going to the combo's own listener.
     */
    private AdListener fallbackListener = null;

    // --- constructor

    public ComboBannerAdView(Activity activity, AdFactory factory, List<AdNetwork> cascade, String adSize, Location location, String language) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
        this.adSize = adSize;
    }

    /**
     * Steps the index forward but stops at the last entry, so past the end it keeps returning the
     * last network. With three networks, successive calls give indexes 0, 1, 2 and then 2 again.
     * Returns null when the cascade is null or empty.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork network = null;
        if (cascade != null && cascade.size() != 0) {
            if (currentCascadeIndex < (cascade.size() - 1)) {
                currentCascadeIndex++;
            }
            if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));
            network = cascade.get(currentCascadeIndex);
        }
        return network;
    }

    @Override
    public void load() {
        // Built anew on each load(). Only failures are acted on; loaded, skipped and ended events
        // are ignored.
        fallbackListener = new AdListener() {

            @Override
            public void onAdSkipped(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code=" + errorCode + " message=" + errorMessage);
                if (AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade=" + cascade + " currentCascadeIndex=" + currentCascadeIndex);
                if (cascade != null) {
                    // Tries another network only while one remains after the current index. With
                    // three networks, failures at indexes 0 and 1 move on, and a failure at index
                    // 2 ends the cascade.
                    if (currentCascadeIndex < (cascade.size() - 1)) {
                        currentNetwork = getNextAdNetwork();
                        setNewInnerBanner();
                    }
                    else {
                        Analytics.getInstance(activity).onEvent("combo-banner-failed");
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {

            }
        };

        // Keeps the network already reached, so a repeat load() retries it rather than starting
        // again at the first network.
        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }

        setNewInnerBanner();
    }

    private void setNewInnerBanner() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner=" + innerBanner);
        if (innerBanner == null) {
            addNewInnerBanner();
        }
        else {
            // check if same network to try
            if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork=" + currentNetwork + " innerBanner.getAdNetwork=" + innerBanner.getAdNetwork());
            // Compares by reference. The same network reuses the existing inner view with a plain
            // reload.
            if (innerBanner.getAdNetwork() == currentNetwork) {
                // if same just reload
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
                innerBanner.load();
            }
            else {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
                // The old view is destroyed and detached before the new one is added, so this
                // container then holds just the new inner banner.
                innerBanner.destroy();
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
                removeAllViews();
                addNewInnerBanner();
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner=" + innerBanner);
            }
        }
    }

    /**
     * Builds the inner banner of currentNetwork, adds it and loads it. When the factory gives no
     * view, failure code 0 goes to the combo listener. The cascade is not advanced here.
     */
    private void addNewInnerBanner() {
        // Needs the fallback listener to exist already, which is why load() builds it before the
        // first call here.
        innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize, location, language, fallbackListener);
        if (innerBanner == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
            }
        }
        else {
            addView(innerBanner);
            innerBanner.load();
        }
    }


    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.COMBO;
    }


    @Override
    public void destroy() {
        if (innerBanner != null) {
            innerBanner.destroy();
            removeAllViews();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerBanner = null;
        currentNetwork = null;
        currentCascadeIndex = -1;
        location = null;
        language = null;
        adSize = null;
        fallbackListener = null;
    }

    @Override
    public void resume() {
        // Lifecycle calls are forwarded to the inner banner only; with none built they do nothing.
        if (innerBanner != null) {
            innerBanner.resume();
        }
    }

    @Override
    public void pause() {
        if (innerBanner != null) {
            innerBanner.pause();
        }
    }

    @Override
    public String getAdId() {
        return "combo";
    }
}
