/*
 * Stand-in for AdView of the Facebook Audience Network SDK, which no registry here serves. It
 * fetches nothing: a load is answered on the main looper, never inside the call, and a loaded
 * banner shows a plain grey block with the word "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        if (adSize.width > 0) {
            setMinWidth(Math.round(adSize.width * density));
        }
        setMinHeight(Math.round(adSize.height * density));
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean noFill = AdSettings.NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!noFill) {
                    setBackgroundColor(Color.GRAY);
                    setTextColor(Color.BLACK);
                    setText("Ad");
                }
                if (listener != null) {
                    if (noFill) {
                        listener.onError(AdView.this, AdError.NO_FILL);
                    } else {
                        listener.onAdLoaded(AdView.this);
                    }
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
