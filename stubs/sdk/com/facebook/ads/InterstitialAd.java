/*
 * Stand-in for InterstitialAd of the Facebook Audience Network SDK, which no registry here serves.
 * It fetches nothing: a load is answered on the main looper, never inside the call, and once shown
 * the ad reports itself displayed and then dismissed.
 */
package com.facebook.ads;

import android.content.Context;

import standin.sdk.AdPlaceholder;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.post(this, () -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
    }
}
