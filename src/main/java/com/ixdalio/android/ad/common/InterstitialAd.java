package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * List this class as a parent of each network specific interstitial to ease common usage
 */
public abstract class InterstitialAd implements Ad {

    protected Context context;

    /**
     * common usage listener to be notified of interstitial ad events
     */
    protected AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();
}
