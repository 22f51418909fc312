/*
 * Stand-in for InterstitialAd of the Amazon Mobile Ads SDK, which no registry here serves. It
 * fetches nothing: a load is answered on the main looper, never inside the call, and once shown
 * the ad reports itself dismissed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final boolean noFill = AdRegistration.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !noFill;
                if (listener != null) {
                    if (noFill) {
                        listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
                    } else {
                        listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                    }
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
