/*
 * Stand-in for AdLayout of the Amazon Mobile Ads SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and a loaded ad shows a
 * plain grey block with the word "Ad".
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import standin.sdk.AdPlaceholder;

public class AdLayout extends TextView implements Ad {

    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        AdPlaceholder.size(this, adSize.width, adSize.height);
        setGravity(Gravity.CENTER);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        AdPlaceholder.post(this, () -> {
            AdPlaceholder.show(this);
            if (listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
    }
}
