/*
 * Stand-in for BannerView of the Smaato SOMA SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and a loaded banner shows
 * a plain grey block with the word "Ad". It does not reload by itself.
 */
package com.smaato.soma;

import android.content.Context;
import android.util.Log;

import com.smaato.soma.exception.AdReceiveFailed;

import standin.sdk.AdPlaceholder;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
    }

    public void setAutoReloadFrequency(int seconds) {
    }

    public void asyncLoadNewBanner() {
        final boolean noFill = AdSettings.NO_FILL;
        AdPlaceholder.post(this, () -> {
            if (!noFill) {
                AdPlaceholder.show(this);
            }
            // A copy: a listener may destroy this banner, which clears the list.
            for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(listeners)) {
                try {
                    listener.onReceiveAd(null, new ReceivedBanner(noFill));
                } catch (AdReceiveFailed e) {
                    Log.e("BannerView", "onReceiveAd failed", e);
                }
            }
        });
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
        listeners.clear();
    }
}
