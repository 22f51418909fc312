/*
 * Stand-in for Interstitial of the MobFox SDK, which no registry here serves. It fetches nothing:
 * a load is answered on the main looper, never inside the call, and once shown the ad reports
 * itself shown and then closed.
 */
package com.mobfox.sdk;

import android.content.Context;

import standin.sdk.AdPlaceholder;

public class Interstitial {

    private InterstitialListener listener;
    private boolean ready = false;

    public Interstitial(Context context) {
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        AdPlaceholder.post(this, () -> {
            ready = true;
            if (listener != null) {
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
                listener.onInterstitialClosed(this);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
