/*
 * Stand-in for PublisherInterstitialAd (DFP) of the Google Mobile Ads SDK (play-services-ads):
 * behaves as the InterstitialAd stand-in, for DFP requests.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        load(PublisherAdRequest.NO_FILL);
    }
}
