/*
 * Stand-in for PublisherAdView (DFP) of the Google Mobile Ads SDK (play-services-ads): a banner
 * that fetches nothing and shows a grey "Ad" block once loaded (see BaseAdView).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The placeholder takes the first size offered.
     */
    public void setAdSizes(AdSize... adSizes) {
        setPlaceholderSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        load(PublisherAdRequest.NO_FILL);
    }
}
