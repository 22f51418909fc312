/*
 * Stand-in for Interstitial of the MobFox SDK, which no registry here serves. It fetches nothing:
 * a load is answered on the main looper, never inside the call, and once shown the ad reports
 * itself shown and then closed. Banner.NO_FILL makes it answer no fill.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private boolean ready = false;

    public Interstitial(Context context) {
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(String publisherId) {
        final boolean noFill = Banner.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = !noFill;
                if (listener != null) {
                    if (noFill) {
                        listener.onInterstitialFailed(Interstitial.this, new Exception("no fill"));
                    } else {
                        listener.onInterstitialLoaded(Interstitial.this);
                    }
                }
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(Interstitial.this);
                    listener.onInterstitialClosed(Interstitial.this);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
