/*
 * Stand-in for AdView of the Facebook Audience Network SDK, which no registry here serves. It
 * fetches nothing: a load is answered on the main looper, never inside the call, and a loaded
 * banner shows a plain grey block with the word "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import standin.sdk.AdPlaceholder;

public class AdView extends TextView implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        AdPlaceholder.size(this, Math.max(adSize.width, 0), adSize.height);
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.post(this, () -> {
            AdPlaceholder.show(this);
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        AdPlaceholder.cancel(this);
    }
}
