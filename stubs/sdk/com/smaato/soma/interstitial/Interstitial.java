/*
 * Stand-in for Interstitial of the Smaato SOMA SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and once shown the ad
 * reports that it shows and then closes.
 */
package com.smaato.soma.interstitial;

import android.app.Activity;

import com.smaato.soma.AdSettings;
import com.smaato.soma.UserSettings;

import standin.sdk.AdPlaceholder;

public class Interstitial {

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
        AdPlaceholder.post(this, () -> {
            ready = !noFill;
            if (listener != null) {
                if (noFill) {
                    listener.onFailedToLoadAd();
                } else {
                    listener.onReadyToShow();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.post(this, () -> {
            if (listener != null) {
                listener.onWillShow();
                listener.onWillClose();
            }
        });
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
        listener = null;
    }
}
