/*
 * Loads an interstitial by trying ad networks in order, with no view of its own. The constructor
 * filters the cascade to networks the factory implements for interstitials, load() picks the first
 * one, and failures seen by the private fallback listener move on to the next. show() may come
 * before or after loading finishes: the doShow flag it sets makes a later load result display at
 * once instead of being passed to the caller's listener. After the last network fails, an
 * analytics event is sent.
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
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboInterstitialAd extends InterstitialAd {

    private InterstitialAd innerInterstitialAd = null;

    private Activity activity = null;

    private AdFactory factory = null;

    private List<AdNetwork> cascade = null;

    private Location location = null;

    private String language = null;

    /**
     * Stays at -1 until the first network is picked. getNextAdNetwork raises it but never past the
     * last index.
     */
    private int currentCascadeIndex = -1;

    private AdListener fallbackListener = null;

    private AdNetwork currentNetwork = null;

    /**
     * Set by show(). Once it is true, later successful inner loads are shown right away instead of
     * being reported.
     */
    private boolean doShow = false;

    /**
     * Set whenever the inner ad is asked to show and cleared on each load failure. Only log lines
     * read it.
     */
    private boolean shown = false;

    public ComboInterstitialAd(Activity activity, AdFactory factory, List<AdNetwork> cascade, Location location, String language) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, cascade);
        if (AdFactory.LOG) Log.d("IDMOBILE", "ComboInterstitialAd.new: implemented cascade=" + this.cascade);
        this.location = location;
        this.language = language;
    }

    /**
     * Returns the next network, or the last one again once the end is reached. Returns null for a
     * null or empty cascade.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork network = null;
        if (cascade != null && cascade.size() != 0) {
            if (currentCascadeIndex < (cascade.size() - 1)) {
                currentCascadeIndex++;
            }
            if (AdFactory.LOG) Log.d("IDMOBILE", "ComboInterstitialAd.getNextAdNetwork: currentNetwork=" + currentNetwork + ", returns " + cascade.get(currentCascadeIndex));
            network = cascade.get(currentCascadeIndex);
        }
        return network;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.COMBO;
    }

    @Override
    public void load() {
        fallbackListener = new AdListener() {
            @Override
            public void onAdSkipped(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.onAdLoaded: doShow=" + doShow + " shown=" + shown);
                // show() came first, so the ad is displayed as soon as it loads and the combo
                // listener does not get onAdLoaded.
                if (doShow) {
                    shown = true;
                    innerInterstitialAd.show();
                }
                else {
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                if (AdFactory.LOG) Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: doShow=" + doShow + " shown=" + shown);
                shown = false;
                if (cascade != null) {
                    // A failure at the last index stops the cascade. With two networks, only the
                    // first failure leads to another try.
                    if (currentCascadeIndex < (cascade.size() - 1)) {
                        currentNetwork = getNextAdNetwork();
                        setInnerInterstitial();
                    }
                    else {
                        if (AdFactory.LOG) Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: no more network to try");
                        Analytics.getInstance(activity).onEvent("combo-interstitial-failed");
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {

            }
        };

        // A repeat load() retries the network already reached instead of going back to the first.
        if (currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }

        setInnerInterstitial();
    }

    private void setInnerInterstitial() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.setInnerInterstitial: currentNetwork=" + currentNetwork);
        if (innerInterstitialAd == null) {
            // The fallback listener is handed in so this inner ad's results come back to the
            // combo.
            innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
            if (innerInterstitialAd == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no interstitial");
                }
            }
        }
        else {
            // The same network reuses the existing ad. A different network replaces it, and the
            // old ad is destroyed first.
            if (innerInterstitialAd.getAdNetwork() != currentNetwork) {
                innerInterstitialAd.destroy();
                innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
            }
        }
        // Null when the factory gave no ad for this network, and then nothing is loaded.
        if (innerInterstitialAd != null) {
            innerInterstitialAd.load();
        }
    }

    @Override
    public void show() {
        if (AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.show: innerInterstitialAd=" + innerInterstitialAd + " doShow=" + doShow + " shown=" + shown);
        // Recorded even when there is no inner ad yet, so a load that finishes later still shows.
        doShow = true;
        if (innerInterstitialAd != null) {
            shown = true;
            innerInterstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (innerInterstitialAd != null) {
            innerInterstitialAd.destroy();
        }
        innerInterstitialAd = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }
}
