/*
 * Stand-in for AdLayout of the Amazon Mobile Ads SDK, which no registry here serves. It fetches
 * nothing: a load is answered on the main looper, never inside the call, and a loaded ad shows a
 * plain grey block with the word "Ad".
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.width * density));
        setMinHeight(Math.round(adSize.height * density));
        setGravity(Gravity.CENTER);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final boolean noFill = AdRegistration.NO_FILL;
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
                        listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
                    } else {
                        listener.onAdLoaded(AdLayout.this, new AdProperties());
                    }
                }
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
