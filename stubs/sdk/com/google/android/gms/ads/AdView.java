/*
 * Stand-in for AdView of the Google Mobile Ads SDK (play-services-ads): an AdMob banner that
 * fetches nothing and shows a grey "Ad" block once loaded (see BaseAdView).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setPlaceholderSize(adSize);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest adRequest) {
        load(false);
    }
}
