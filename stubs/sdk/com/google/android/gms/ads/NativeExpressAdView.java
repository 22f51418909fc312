/*
 * Stand-in for NativeExpressAdView of the Google Mobile Ads SDK (play-services-ads): an AdMob
 * native ad that fetches nothing and shows a grey "Ad" block once loaded (see BaseAdView).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setPlaceholderSize(adSize);
    }

    public void loadAd(AdRequest adRequest) {
        load(false);
    }
}
