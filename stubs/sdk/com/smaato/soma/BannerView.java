/*
 * Stand-in for BannerView of the Smaato SOMA SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and a loaded banner shows
 * a plain grey block with the word "Ad". It does not reload by itself.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {

    private final Handler handler = new Handler(Looper.getMainLooper());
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!noFill) {
                    showPlaceholder();
                }
                // A copy: a listener may destroy this banner, which clears the list.
                for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(listeners)) {
                    try {
                        listener.onReceiveAd(null, new ReceivedBanner(noFill));
                    } catch (AdReceiveFailed e) {
                        Log.e("BannerView", "onReceiveAd failed", e);
                    }
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
