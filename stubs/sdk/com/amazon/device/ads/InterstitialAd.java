/*
 * Stand-in for InterstitialAd of the Amazon Mobile Ads SDK, which no registry here serves. It
 * fetches nothing: a load is answered on the main looper, never inside the call, and once shown
 * the ad reports itself dismissed.
 */
package com.amazon.device.ads;

import android.app.Activity;

import standin.sdk.AdPlaceholder;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdPlaceholder.post(this, () -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
        return true;
    }
}
