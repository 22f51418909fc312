/*
 * Stand-in for InterstitialAd of the Google Mobile Ads SDK (play-services-ads). It fetches
 * nothing: a load is answered on the main looper, never inside the call, and once shown the ad
 * reports itself opened and then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.sdk.AdPlaceholder;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        load(false);
    }

    protected void load(final boolean noFill) {
        AdPlaceholder.post(this, () -> {
            loaded = !noFill;
            if (adListener != null) {
                if (noFill) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdPlaceholder.post(this, () -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
