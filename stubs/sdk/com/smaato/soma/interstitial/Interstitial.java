/*
 * Stand-in for Interstitial of the Smaato SOMA SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and once shown the ad
 * reports that it shows and then closes.
 */
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.UserSettings;

public class Interstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private InterstitialAdListener listener;
    private boolean ready = false;

    public Interstitial(Activity activity) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        final boolean noFill = AdSettings.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = !noFill;
                if (listener != null) {
                    if (noFill) {
                        listener.onFailedToLoadAd();
                    } else {
                        listener.onReadyToShow();
                    }
                }
            }
        });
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
                    listener.onWillShow();
                    listener.onWillClose();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
