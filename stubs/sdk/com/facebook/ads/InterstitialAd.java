/*
 * Stand-in for InterstitialAd of the Facebook Audience Network SDK, which no registry here serves.
 * It fetches nothing: a load is answered on the main looper, never inside the call, and once shown
 * the ad reports itself displayed and then dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean noFill = AdSettings.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !noFill;
                if (listener != null) {
                    if (noFill) {
                        listener.onError(InterstitialAd.this, AdError.NO_FILL);
                    } else {
                        listener.onAdLoaded(InterstitialAd.this);
                    }
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
